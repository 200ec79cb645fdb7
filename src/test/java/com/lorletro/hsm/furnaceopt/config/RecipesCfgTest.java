/*
 * Checks that Recipes reads recipes.csv from the folder named by the griffin.cfg.dir property and
 * rereads it after the file changes. The property is set inside the test before
 * Recipes.getInstance is called.
 */
package com.lorletro.hsm.furnaceopt.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A recipes.csv in the platform config folder, there before the first lookup, is used instead of
 * the bundled one, and a later change to it is read on the next lookup.
 */
class RecipesCfgTest {

	@TempDir
	static File cfgDir;

	@Test
	void cfgFolderRecipesTakePrecedenceAndChangesArePickedUp() throws Exception {
		System.setProperty("griffin.cfg.dir", cfgDir.getPath());
		File file = new File(cfgDir, "recipes.csv");
		Files.writeString(file.toPath(), "number,aimR5,maxThickness,aimExtract\n90,2100,10.0,2400\n");
		Recipes recipes = Recipes.getInstance();
		assertEquals(90, recipes.findRecipe(2100, 8.5).getNumber());
		Files.writeString(file.toPath(), "number,aimR5,maxThickness,aimExtract\n91,2100,10.0,2390\n");
		// Pushing the timestamp 2 seconds ahead makes the rewrite look newer even when both writes
		// fall within the file system's timestamp resolution.
		file.setLastModified(file.lastModified() + 2000);
		assertEquals(2390, recipes.findRecipe(2100, 8.5).getAimExtractTemp());
	}
}
