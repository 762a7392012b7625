// Stand-in for the host editor.
package fleet.api

open class Location {
  data object Unknown : Location()
}

class ProjectRoot(val id: String)
