/*
 * Turns a string list into one stored string by appending >< after every element, and splits it
 * back on >< when reading.
 */
package cn.selmedor.eyefocus.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringConverter{
    private final String SEPARATOR = "><";

    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null) {
            return  null;
        } else {
            StringBuilder builder = new StringBuilder();
            for(String link : entityProperty) {
                builder.append(link).append(SEPARATOR);
            }
            return builder.toString();
        }
    }

    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        } else {
            // split drops trailing empty strings, so the final separator adds no empty element and
            // a><b>< reads back as [a, b]. An element that itself contains >< comes back as two
            // elements.
            return new ArrayList<>(Arrays.asList(databaseValue.split(SEPARATOR)));
        }
    }
}
