package com.prisator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The small catalogue the stand-in server holds: countries with their phone masks, cities and
 * support lines, and the car brands, models, modifications and transmission types registration
 * picks from. Brand, model and modification ids are unique across the catalogue.
 */
final class Catalogue {

    /**
     * Id, name, country code, phone mask, support phone, then the cities as name and UTC offset.
     */
    private static final String[][] COUNTRIES = {
            {"1", "United Arab Emirates", "+971", "(##)###-####", "+97140000100", "Dubai", "4", "Abu Dhabi", "4"},
            {"2", "Russia", "+7", "(###)###-##-##", "+74950000100", "Moscow", "3", "Kazan", "3"},
    };

    /**
     * Brand id and name, then per model its id and name, each followed by its modifications as id
     * and name.
     */
    private static final String[][][] BRANDS = {
            {{"10", "Northwind"}, {"11", "Compact", "111", "1.6 MT", "112", "1.6 AT"}, {"12", "Sedan", "121", "2.0 AT"}},
            {{"20", "Eastfield"}, {"21", "Crossover", "211", "2.4 AT"}},
    };

    static final String[][] TRANSMISSIONS = {{"1", "Automatic"}, {"2", "Manual"}};

    static JsonObject countries() {
        JsonArray list = new JsonArray();
        for (String[] c : COUNTRIES) {
            JsonObject country = new JsonObject();
            country.addProperty("Id", c[0]);
            country.addProperty("Name", c[1]);
            country.addProperty("CountryCode", c[2]);
            country.addProperty("PhoneMask", c[3]);
            list.add(country);
        }
        JsonObject body = new JsonObject();
        body.add("Countries", list);
        return body;
    }

    /**
     * Null for an unknown country.
     */
    static JsonObject cities(String countryId) {
        for (String[] c : COUNTRIES) {
            if (c[0].equals(countryId)) {
                JsonArray list = new JsonArray();
                for (int i = 5; i + 1 < c.length; i += 2) {
                    JsonObject city = new JsonObject();
                    city.addProperty("Name", c[i]);
                    city.addProperty("UtcDiff", Integer.parseInt(c[i + 1]));
                    list.add(city);
                }
                JsonObject body = new JsonObject();
                body.add("Cities", list);
                return body;
            }
        }
        return null;
    }

    /**
     * The support line of the country with this code, null for an unknown code.
     */
    static String supportPhone(String countryCode) {
        for (String[] c : COUNTRIES) {
            if (c[2].equals(countryCode)) {
                return c[4];
            }
        }
        return null;
    }

    static JsonObject brands() {
        JsonObject names = new JsonObject();
        for (String[][] brand : BRANDS) {
            names.addProperty(brand[0][0], brand[0][1]);
        }
        return wrap("Brands", names);
    }

    /**
     * Null for an unknown brand.
     */
    static JsonObject models(String brandId) {
        for (String[][] brand : BRANDS) {
            if (brand[0][0].equals(brandId)) {
                JsonObject names = new JsonObject();
                for (int m = 1; m < brand.length; m++) {
                    names.addProperty(brand[m][0], brand[m][1]);
                }
                return wrap("Models", names);
            }
        }
        return null;
    }

    /**
     * Null for an unknown model.
     */
    static JsonObject modifications(String modelId) {
        String[] model = model(modelId);
        if (model == null) {
            return null;
        }
        JsonObject names = new JsonObject();
        for (int i = 2; i + 1 < model.length; i += 2) {
            names.addProperty(model[i], model[i + 1]);
        }
        return wrap("Modifs", names);
    }

    static JsonObject transmissions() {
        JsonObject names = new JsonObject();
        for (String[] t : TRANSMISSIONS) {
            names.addProperty(t[0], t[1]);
        }
        return wrap("Types", names);
    }

    /**
     * Id, name and modifications of a model, or null.
     */
    static String[] model(String modelId) {
        for (String[][] brand : BRANDS) {
            for (int m = 1; m < brand.length; m++) {
                if (brand[m][0].equals(modelId)) {
                    return brand[m];
                }
            }
        }
        return null;
    }

    /**
     * Id and name of the brand a model belongs to, or null.
     */
    static String[] brandOf(String modelId) {
        for (String[][] brand : BRANDS) {
            for (int m = 1; m < brand.length; m++) {
                if (brand[m][0].equals(modelId)) {
                    return brand[0];
                }
            }
        }
        return null;
    }

    /**
     * The model a car is given until its registration names one.
     */
    static final String FIRST_MODEL = BRANDS[0][1][0];
    static final String FIRST_MODIFICATION = BRANDS[0][1][2];

    private static JsonObject wrap(String key, JsonObject value) {
        JsonObject body = new JsonObject();
        body.add(key, value);
        return body;
    }

    private Catalogue() {
    }
}
