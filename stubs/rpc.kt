// Stand-in for the host editor.
package fleet.rpc.client

suspend fun <T> durable(body: suspend () -> T) = body()
