/*
 * Subclass of the push SDK's PushService with no added behavior.
 */
package com.torsavio.hse28_2.basic.controller.getui

import com.igexin.sdk.PushService

class DemoPushService : PushService()
