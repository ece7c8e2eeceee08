/*
 * Severity levels for findings, whose declaration order gives ordinals INFO 0, WARNING 1, DANGER
 * 2.
 */
package com.ralsavik.toolbox.ui.screen.security

enum class FindingSeverity { INFO, WARNING, DANGER }
