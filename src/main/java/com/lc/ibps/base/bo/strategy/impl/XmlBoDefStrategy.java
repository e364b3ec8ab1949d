/*
 * Gives AbstractBoDefStrategy a Jackson XmlMapper, so definitions are read and written as XML.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.lc.ibps.base.bo.constants.DataFormat;

/**
 * <pre>
 * 描述：业务对象定义与XML互转
 * </pre>
 */
public class XmlBoDefStrategy extends AbstractBoDefStrategy {

	public XmlBoDefStrategy() {
		super(new XmlMapper(), DataFormat.XML);
	}

}
