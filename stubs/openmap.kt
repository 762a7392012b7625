// Stand-in for the host editor.
package fleet.util.openmap

import kotlinx.serialization.KSerializer

class SerializableKey<T, Domain>(name: String, serializer: KSerializer<T>)

/**
 * In this stub, keys keep neither name nor serializer and compare by identity, so lookups need the
 * same instance.
 */
class OpenMap<Domain>(val map: Map<SerializableKey<*, Domain>, Any>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: SerializableKey<T, Domain>) = map[key] as T?
}
