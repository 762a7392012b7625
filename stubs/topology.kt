// Stand-in for the host editor.
package fleet.common.topology

interface ServiceEntity<T>
