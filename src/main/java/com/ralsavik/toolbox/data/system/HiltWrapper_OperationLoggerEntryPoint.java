package com.ralsavik.toolbox.data.system;

/**
 * Adds no members. It exposes OperationLoggerEntryPoint under its own type.
 */
public interface HiltWrapper_OperationLoggerEntryPoint extends OperationLoggerEntryPoint {
}
