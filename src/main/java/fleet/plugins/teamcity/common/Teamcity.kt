/*
 * Registers TeamCity-backed test resolvers. For each given task type it installs a location
 * resolver and a run-task resolver. Both read the TeamCity attributes stored in a test node's
 * metadata and pass them to the first service entity of the requested type, inside durable. The
 * reified overload only forwards the type's class to the explicit overload. When the attributes or
 * the service are missing, the resolvers fall back to Location.Unknown or an empty map.
 */
package fleet.plugins.teamcity.common

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.Location
import fleet.api.ProjectRoot
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestNodeLocationResolver
import fleet.common.run.api.test.TestNodeMetadataDomain
import fleet.common.run.api.test.TestNodeRunTaskResolver
import fleet.common.run.api.test.testNodeLocationResolver
import fleet.common.run.api.test.testNodeRunTaskResolver
import fleet.common.topology.ServiceEntity
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.teamcity.protocol.TeamCityAttributes
import fleet.plugins.teamcity.protocol.TeamCityTestResolverApi
import fleet.protocol.run.RunTask
import fleet.protocol.run.TaskType
import fleet.rpc.client.durable
import fleet.util.openmap.SerializableKey
import kotlin.reflect.KClass

/**
 * Metadata key, serialized under "teamcity_attributes", from which both resolvers read a node's
 * TeamCity attributes.
 */
val TeamCityAttributesKey = SerializableKey<TeamCityAttributes, TestNodeMetadataDomain>("teamcity_attributes", TeamCityAttributes.serializer())

inline fun <reified T> ContributionScope.teamCityServiceResolvers(vararg taskTypes: TaskType,
                                                                  requiresSmartMode: Boolean = true) where T: TeamCityTestResolverApi, T : ServiceEntity<*> {
  teamCityServiceResolvers(*taskTypes, serviceType = T::class, requiresSmartMode = requiresSmartMode)
}

fun <T> ContributionScope.teamCityServiceResolvers(vararg taskTypes: TaskType,
                                                   serviceType: KClass<T>,
                                                   requiresSmartMode: Boolean = true) where T : TeamCityTestResolverApi, T : ServiceEntity<*> {
  // Each task type gets its own pair of resolvers, so passing no task types registers nothing.
  taskTypes.forEach { taskType ->
    testNodeLocationResolver(this, taskType, requiresSmartMode) {
      object : TestNodeLocationResolver {
        override suspend fun findTestLocation(node: TestNodeEntity, projectRoot: ProjectRoot?): Location? {
          // A node without TeamCity attributes resolves to Location.Unknown before any service is
          // looked up.
          val teamCityAttributes = node.metadata[TeamCityAttributesKey] ?: return Location.Unknown
          return durable {
            // Only the first entity of the service type is asked. If there is none, or it returns
            // null, the result is Location.Unknown.
            byEntityType(serviceType).firstOrNull()?.findTestLocation(projectRoot?.id, teamCityAttributes)
          } ?: Location.Unknown
        }
      }
    }

    testNodeRunTaskResolver(this, taskType, requiresSmartMode) {
      object : TestNodeRunTaskResolver {
        override suspend fun findTestRunTasks(parentRunTask: RunTask,
                                              nodes: Set<TestNodeEntity>,
                                              projectRoot: ProjectRoot?): Map<String, Set<TestNodeEntity>> {
          val service = byEntityType(serviceType).firstOrNull() ?: return emptyMap()

          // Nodes without attributes are left out, so the service only sees uids of nodes that
          // carry TeamCity metadata.
          val testsAttributes = nodes.mapNotNull { node ->
            node.metadata[TeamCityAttributesKey]?.let { node.uid to it }
          }.toMap()

          // Map the uids returned per run task back to the test node entities
          return durable {
            // For example, a service result of taskA to {u1, u2} becomes taskA to the entities
            // whose uid is u1 or u2. Returned uids that match no node in nodes are dropped.
            service.findTestRunTasks(projectRoot?.id, parentRunTask, testsAttributes)
              .mapValues { uids -> nodes.filter { it.uid in uids.value }.toSet() }
          }
        }
      }
    }
  }
}
