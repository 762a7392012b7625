// Stand-in for the host editor.
package fleet.common.run.api.test

import fleet.api.Location
import fleet.api.ProjectRoot
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.RunTask
import fleet.protocol.run.TaskType
import fleet.util.openmap.OpenMap

interface TestNodeMetadataDomain

class TestNodeEntity(val uid: String, val metadata: OpenMap<TestNodeMetadataDomain>)

interface TestNodeLocationResolver {
  suspend fun findTestLocation(node: TestNodeEntity, projectRoot: ProjectRoot?): Location?
}

interface TestNodeRunTaskResolver {
  suspend fun findTestRunTasks(parentRunTask: RunTask, nodes: Set<TestNodeEntity>, projectRoot: ProjectRoot?): Map<String, Set<TestNodeEntity>>
}

/**
 * Global maps keyed by task type; each registration call below replaces any earlier entry for that
 * type.
 */
val locationResolvers = mutableMapOf<TaskType, TestNodeLocationResolver>()
val runTaskResolvers = mutableMapOf<TaskType, TestNodeRunTaskResolver>()

/**
 * In this stub, scope and requiresSmartMode are ignored, and the factory runs once, right at
 * registration.
 */
fun testNodeLocationResolver(scope: ContributionScope, taskType: TaskType, requiresSmartMode: Boolean, factory: () -> TestNodeLocationResolver) {
  locationResolvers[taskType] = factory()
}

/**
 * Same as above, for run-task resolvers.
 */
fun testNodeRunTaskResolver(scope: ContributionScope, taskType: TaskType, requiresSmartMode: Boolean, factory: () -> TestNodeRunTaskResolver) {
  runTaskResolvers[taskType] = factory()
}
