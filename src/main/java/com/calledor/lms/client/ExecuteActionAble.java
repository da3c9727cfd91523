/*
 * Declares one untyped callback whose varargs arguments each implementer must cast to the types
 * its caller actually passes.
 */
package com.calledor.lms.client;

/**
 * 执行动作的接口定义
 */
public interface ExecuteActionAble
{
    public void executeAction(Object... objs);
}
