/*
 * Three outcome levels recorded on each operation log entry.
 */
package com.ralsavik.toolbox.domain.entity

enum class OperationStatus { SUCCESS, WARNING, ERROR }
