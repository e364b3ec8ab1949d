package com.lc.ibps.api.base.context;

/**
 * <pre>
 * 描述：当前上下文
 * </pre>
 */
public interface CurrentContext {

}
