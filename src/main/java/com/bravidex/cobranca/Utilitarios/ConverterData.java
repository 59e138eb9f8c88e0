package com.bravidex.cobranca.Utilitarios;

/**
 * Turns a date as the Avantino API sends it (yyyy-MM-dd, with or without the time after it) into
 * dd/MM/yyyy for the screen. Anything else, null included, is returned as it came.
 */
public class ConverterData {

    public String ConverterData(String data) {
        if (data == null || !data.matches("^\\d{4}-\\d{2}-\\d{2}.*")) {
            return data;
        }
        return data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(0, 4);
    }
}
