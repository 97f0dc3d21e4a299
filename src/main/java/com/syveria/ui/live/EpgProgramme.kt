/*
 * One guide entry: start and stop seconds, title, optional empty description.
 */
package com.syveria.ui.live

data class EpgProgramme(val startSec: Long, val stopSec: Long, val title: String, val desc: String = "")
