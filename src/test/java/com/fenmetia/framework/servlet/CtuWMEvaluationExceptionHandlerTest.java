package com.fenmetia.framework.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;

class CtuWMEvaluationExceptionHandlerTest {

	@TempDir
	Path dir;

	@Test
	void rendersContextValuesAndNullAsNothing() throws Exception {
		Files.writeString(dir.resolve("page.wm"), "Hello $User, [$Missing] #parse(\"sub.wm\")");
		Files.writeString(dir.resolve("sub.wm"), "sub of $User");
		System.setProperty("TemplatePath", dir.toString());
		System.setProperty("ExceptionHandler", CtuWMEvaluationExceptionHandler.class.getName());
		try {
			WebMacro wm = new WM();
			Context cont = wm.getContext();
			cont.put("User", "Ann");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wm.writeTemplate("page.wm", out, "UTF-8", cont);
			assertEquals("Hello Ann, [] sub of Ann", out.toString(StandardCharsets.UTF_8));
		} finally {
			System.clearProperty("TemplatePath");
			System.clearProperty("ExceptionHandler");
		}
	}
}
