/*
 * Declares the serializable attribute map of a TeamCity test and the resolver contract that turns
 * such attributes into a source location or into run tasks grouping test uids.
 */
package fleet.plugins.teamcity.protocol

import fleet.api.Location
import fleet.protocol.run.RunTask
import kotlinx.serialization.Serializable

@Serializable
data class TeamCityAttributes(val attributes: Map<String, String>)

interface TeamCityTestResolverApi {
  suspend fun findTestLocation(projectRootId: String?, attributes: TeamCityAttributes): Location?

  // Maps each run task to the uids of its tests
  suspend fun findTestRunTasks(projectRootId: String?, parentRunTask: RunTask,
                               testsAttributes: Map<String, TeamCityAttributes>): Map<String, List<String>>
}
