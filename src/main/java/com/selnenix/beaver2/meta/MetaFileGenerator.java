package com.selnenix.beaver2.meta;

import java.io.Reader;
import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeXmlReference;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.util.introspection.UberspectImpl;
import org.apache.velocity.util.introspection.UberspectPublicFields;

/**
 * Writes a ServiceGroupBean as meta file text through a Velocity template (MetaFile1.4.template or
 * MetaFile1.5.template), which sees the bean as $group. Every value is XML-escaped, and the
 * templates may read the beans' public fields as well as their getters.
 */
public class MetaFileGenerator {

	public String build(Reader template, ServiceGroupBean serviceGroupBean) throws Exception {
		VelocityEngine engine = new VelocityEngine();
		// UberspectPublicFields lets templates read public fields such as version, which has no
		// getter.
		engine.setProperty(RuntimeConstants.UBERSPECT_CLASSNAME,
				UberspectImpl.class.getName() + "," + UberspectPublicFields.class.getName());
		// Every inserted reference is XML-escaped, so values such as "<" or "&" end up as text in
		// the meta file.
		engine.setProperty(RuntimeConstants.EVENTHANDLER_REFERENCEINSERTION, EscapeXmlReference.class.getName());
		engine.init();

		VelocityContext context = new VelocityContext();
		context.put("group", serviceGroupBean);
		StringWriter writer = new StringWriter();
		try {
			engine.evaluate(context, writer, "MetaFileGenerator", template);
		} finally {
			// The reader is closed even when evaluation fails, so callers must not reuse it.
			template.close();
		}
		return writer.toString();
	}
}
