/*
 * Splits text into rows on newlines and rows into fields on commas, with no handling of quotes or
 * escapes.
 */
package com.ralsaria.parser;

import java.util.ArrayList;

public class CSVParser
{
    private static String columnSeprator = ",";
    private static String rowSeprator = "\n";

    public static ArrayList<String> getAllRows(String pContent)
    {
        ArrayList<String> itemlist = new ArrayList<>();

        // String.split drops trailing empty strings, so "a\nb\n\n" gives two rows. With CRLF text
        // each row keeps its trailing "\r".
        String[] parts = pContent.split(rowSeprator);

        for (int iCount = 0; iCount < parts.length; iCount++)
        {
            String row = parts[iCount];
            itemlist.add(row);
        }

        return itemlist;
    }

    public static ArrayList<String> getFieldsFromRow(String pContent)
    {
        ArrayList<String> itemlist = new ArrayList<>();

        // Inner empty fields are kept and trailing ones dropped, so "a,,b," gives a, "", b.
        String[] parts = pContent.split(columnSeprator);

        for (int iCount = 0; iCount < parts.length; iCount++)
        {
            String field = parts[iCount];
            itemlist.add(field);
        }

        return itemlist;
    }
}
