package com.selnenix.beaver2.wizards;

import java.io.Reader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Fills a Velocity template (BeaverModel.template, BeaverModelSet.template) with the values of a
 * map: each key becomes a template variable, e.g. "modelclassname" gives $modelclassname.
 */
public class BeaverGenerator {

	public String build(Reader template, Map values) throws Exception {
		VelocityEngine engine = new VelocityEngine();
		// A fresh engine with default settings is used, so unlike MetaFileGenerator nothing is
		// XML-escaped and values are inserted as they are.
		engine.init();

		VelocityContext context = new VelocityContext();
		for (Iterator itr = values.entrySet().iterator(); itr.hasNext();) {
			Map.Entry entry = (Map.Entry) itr.next();
			// Every key must be a String; any other key throws a ClassCastException.
			context.put((String) entry.getKey(), entry.getValue());
		}
		StringWriter writer = new StringWriter();
		try {
			engine.evaluate(context, writer, "BeaverGenerator", template);
		} finally {
			// The reader is closed even when evaluation fails.
			template.close();
		}
		return writer.toString();
	}
}
