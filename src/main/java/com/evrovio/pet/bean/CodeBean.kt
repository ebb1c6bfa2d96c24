/*
 * Wraps a single integer code, declared var so it can be reassigned after construction.
 */
package com.evrovio.pet.bean

data class CodeBean(var code:Int)
