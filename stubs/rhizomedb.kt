// Stand-in for the host editor.
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass

val entities = mutableListOf<Any>()

fun <T : Any> byEntityType(type: KClass<T>) = entities.filterIsInstance(type.java)
