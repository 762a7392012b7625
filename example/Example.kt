/*
 * Demonstrates a TeamCity test resolver. ExampleService reads a location hint from a test's
 * attributes and groups test uids into run tasks. main registers resolvers for the "test" task
 * type and adds the service to entities. It then builds one node per argument plus a "root" node
 * without metadata, and prints each node's location followed by the run-task grouping.
 */
package fleet.plugins.teamcity.common

import com.jetbrains.rhizomedb.entities
import fleet.api.Location
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.locationResolvers
import fleet.common.run.api.test.runTaskResolvers
import fleet.common.topology.ServiceEntity
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.teamcity.protocol.TeamCityAttributes
import fleet.plugins.teamcity.protocol.TeamCityTestResolverApi
import fleet.protocol.run.RunTask
import fleet.protocol.run.TaskType
import fleet.util.openmap.OpenMap
import kotlinx.coroutines.runBlocking

data class SourceLocation(val hint: String) : Location()

class ExampleService : TeamCityTestResolverApi, ServiceEntity<ExampleService> {
  /**
   * Gives null when the attributes carry no locationHint key.
   */
  override suspend fun findTestLocation(projectRootId: String?, attributes: TeamCityAttributes) =
    attributes.attributes["locationHint"]?.let(::SourceLocation)

  /**
   * Cuts each uid at its last dot and puts the parent task name in front. With parent "Tests",
   * "a.A.x" and "a.A.z" both land under "Tests a.A". A uid without a dot is kept whole.
   */
  override suspend fun findTestRunTasks(projectRootId: String?, parentRunTask: RunTask, testsAttributes: Map<String, TeamCityAttributes>) =
    testsAttributes.keys.groupBy { "${parentRunTask.name} ${it.substringBeforeLast('.')}" }
}

fun main(args: Array<String>) = runBlocking {
  val taskType = TaskType("test")
  // getValue below throws NoSuchElementException unless this call has stored resolvers for
  // taskType in locationResolvers and runTaskResolvers.
  ContributionScope().teamCityServiceResolvers<ExampleService>(taskType)
  entities += ExampleService()
  val nodes = args.map { TestNodeEntity(it, OpenMap(mapOf(TeamCityAttributesKey to TeamCityAttributes(mapOf("locationHint" to "src/$it"))))) } +
    TestNodeEntity("root", OpenMap(emptyMap()))
  for (node in nodes) println("${node.uid}: ${locationResolvers.getValue(taskType).findTestLocation(node, null)}")
  println(runTaskResolvers.getValue(taskType).findTestRunTasks(RunTask("Tests"), nodes.toSet(), null).mapValues { it.value.map(TestNodeEntity::uid) })
}
