/*
 * Runs main once with three uids while System.out points at a buffer, then checks the printed
 * lines. The first four are node locations (three arguments plus root), and the fifth is the
 * run-task map.
 */
package fleet.plugins.teamcity.common

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals

class TeamcityTest {
  private val lines = ByteArrayOutputStream().also {
    val stdout = System.out
    System.setOut(PrintStream(it))
    main(arrayOf("a.A.x", "a.B.y", "a.A.z"))
    System.setOut(stdout)
  }.toString().lines()

  @Test
  fun findsLocations() = assertEquals(listOf("a.A.x: SourceLocation(hint=src/a.A.x)", "a.B.y: SourceLocation(hint=src/a.B.y)",
                                             "a.A.z: SourceLocation(hint=src/a.A.z)", "root: Unknown"), lines.take(4))

  @Test
  fun findsRunTasks() = assertEquals("{Tests a.A=[a.A.x, a.A.z], Tests a.B=[a.B.y]}", lines[4])
}
