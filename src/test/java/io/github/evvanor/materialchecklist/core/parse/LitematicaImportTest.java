/*
 * Checks LitematicaImport. looksLikeCsv accepts text that opens with an Item, Total header, quoted
 * or not. toRows turns the CSV records into tab-separated lines.
 */
package io.github.evvanor.materialchecklist.core.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LitematicaImportTest {

    @Test
    void recognisesOnlyAMaterialListHeader() {
        assertTrue(LitematicaImport.looksLikeCsv("\"Item\",\"Total\",\"Missing\",\"Available\"\n\"Stone\",64,64,0\n"));
        assertTrue(LitematicaImport.looksLikeCsv("Item,Total\nStone,64\n"));
        assertFalse(LitematicaImport.looksLikeCsv("Oak Planks, 64\nStone, 12\n"));
        assertFalse(LitematicaImport.looksLikeCsv("64 Oak Planks\n"));
    }

    @Test
    void turnsRecordsIntoTabbedRows() {
        // A CRLF ends a record and the blank line is dropped. A quoted comma stays inside its
        // field, doubled quotes become one, and the quoted 3 loses its quotes.
        String rows = LitematicaImport.toRows(
                "\"Item\",\"Total\"\r\n\"Oak Planks\",128\n\n\"Sign, \"\"Oak\"\"\",\"3\"\n");
        assertEquals("Item\tTotal\nOak Planks\t128\nSign, \"Oak\"\t3\n", rows);
    }
}
