// Stand-in for the host editor.
package fleet.protocol.run

data class TaskType(val id: String)

data class RunTask(val name: String)
