/*
 * Kinds of operation that an operation log entry can record.
 */
package com.ralsavik.toolbox.domain.entity

enum class OperationType {
    INSTALL, EXPORT, SIGN, PATCH, MANIFEST_VIEW, COMPONENT_VIEW, UNINSTALL, SYSTEM_EVENT, DOWNLOAD, DNS_TEST, CATALOG_SEARCH, CRASH
}
