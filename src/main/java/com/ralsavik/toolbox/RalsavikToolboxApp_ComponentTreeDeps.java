package com.ralsavik.toolbox;

/**
 * Has no members and exists only as a type.
 */
public final class RalsavikToolboxApp_ComponentTreeDeps {
}
