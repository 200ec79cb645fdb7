/*
 * Loads recipes into a lazily created singleton. It reads recipes.csv from the platform config
 * directory when that file can be read, and otherwise the bundled classpath resource. findRecipe
 * chooses a recipe by aim R5 temperature and slab thickness, first reloading if the config file is
 * newer than the copy last read. main is a standalone utility that appends recipe number and aim
 * extract temperature to each row of a slab history CSV.
 */
package com.lorletro.hsm.furnaceopt.config;

import com.griffinopensystems.common.PlatformSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Recipes {
	private static final String RESOURCE_NAME = "data/recipes.csv";
	private static final String CFG_FILE_NAME = "recipes.csv";
	private static Recipes singleton = null;
	private static File cfgFile = new File(PlatformSettings.GetCfgDirectory(), CFG_FILE_NAME);

	public static synchronized Recipes getInstance() throws IOException {
		if (singleton == null) {
			singleton = new Recipes();
		}
		return singleton;
	}

	ArrayList<Recipe> recipeList;
	
	/**
	 * The value stays 0 when recipes came from the bundled resource, and findRecipe then never
	 * reloads, even if the config file appears later.
	 */
	long cfgModifiedTime = 0;
	
	private Recipes() throws IOException {
		recipeList = new ArrayList<>();
		loadRecipes();
	}

	/**
	 * The scan follows list order, which is the file's row order. It returns the first recipe
	 * whose aim R5 matches and whose max thickness is at least the given thickness, or else the
	 * first recipe whose aim R5 is higher. For example, with rows (2100, 8.0), (2100, 10.0),
	 * (2150, 8.0), the call (2100, 8.5) returns the second row and (2100, 11) returns the third.
	 */
	public Recipe findRecipe(int aimR5, double thickness) throws Exception {
		if (cfgModifiedTime > 0 && cfgFile.canRead() && cfgFile.lastModified() > cfgModifiedTime) {
			loadRecipes();
		}
		for (Recipe rcp : recipeList) {
			if (rcp.getAimR5Temp() == aimR5) {
				if (rcp.getMaxSlabThickness() >= thickness)
					return rcp;
			} // end if equals
			else if (rcp.getAimR5Temp() > aimR5) {
				return rcp;
			}
		}
		// When nothing matches, the last recipe is returned; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return recipeList.get(recipeList.size() - 1);
	}

	private void loadRecipes() throws IOException {
		if (cfgFile.canRead()) {
			loadRecipes(new FileInputStream(cfgFile));
			cfgModifiedTime = cfgFile.lastModified();
		}
		else {
			loadRecipes(this.getClass().getResourceAsStream(RESOURCE_NAME));
		}
	}

	/**
	 * The list is cleared before parsing, so a reload replaces it rather than appending. If a row
	 * fails to parse, NumberFormatException propagates and leaves the list partly filled.
	 */
	private void loadRecipes(InputStream instream) throws IOException {
		recipeList.clear();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(instream))) {
			String line = in.readLine(); // read header line
			while ((line = in.readLine()) != null) {
				String[] tokens = line.split(",");
				// Rows with fewer than four fields are skipped. The file's column order is number,
				// aim R5, thickness, aim extract, which differs from the order of the Recipe
				// constructor's arguments.
				if(tokens.length < 4)
					continue;
				int rcpNum = Integer.parseInt(tokens[0]);
				int aimR5 = Integer.parseInt(tokens[1]);
				double slabThickness = Double.parseDouble(tokens[2]);
				int aimExt = Integer.parseInt(tokens[3]);
				Recipe rcp = new Recipe(rcpNum, aimR5, aimExt, slabThickness);
				recipeList.add(rcp);

			}
		}

	}
	
	public static void main(String[] args) {
		try {
			Recipes recipes = Recipes.getInstance();
			System.out.println(recipes.findRecipe(2100, 8.5));
			try (BufferedWriter writer = new BufferedWriter(new FileWriter("C:/furnaceopt/datafiles/slabhistnew.csv"));
					BufferedReader csvReader = new BufferedReader(new FileReader("C:/furnaceopt/datafiles/slabhist.csv"))) {
				String line;
				String header = csvReader.readLine() + ",Recipe Number,Recipe Aim Extract Temp";
				writer.write(header);
				writer.newLine();
				while((line = csvReader.readLine())!=null) {
					String[] tokens = line.split(",");
					// Column 4 of the history row is read as the slab thickness and column 12 as
					// the aim R5 temperature.
					double slabThickness = Double.parseDouble(tokens[4]);
					int aimR5 = Integer.parseInt(tokens[12]);
					Recipe rcp = recipes.findRecipe(aimR5, slabThickness);
					String outLine = line+","+rcp.getNumber()+","+rcp.getAimExtractTemp();
					writer.write(outLine);
					writer.newLine();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

}
