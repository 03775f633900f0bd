package com.torsavio.hse28_2.property.controller

/**
 * Coroutine body that does no work.
 */
class EmptyCoroutine
