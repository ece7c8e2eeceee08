/*
 * Defines a closed set of three filter values: ALL, USER and SYSTEM.
 */
package com.ralsavik.toolbox.ui.screen.apps

enum class AppFilter { ALL, USER, SYSTEM }
