/*
 * Checks that every static field in R's nested classes that names a resource in the app package
 * holds the id that the running resources give for that name and type.
 */
package hu.valdefen.euroofficetablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyResourceKeepsItsIdFromRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int withResource = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // getIdentifier returns 0 when no resource of that name and type exists, and such
                // fields are skipped.
                int compiled = res.getIdentifier(field.getName(), type.getSimpleName(), "hu.valdefen.euroofficetablet");
                if (compiled != 0) {
                    assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), compiled);
                    withResource++;
                }
            }
        }
        // Keeps the test from passing when the loop matches nothing.
        assertTrue(withResource > 100);
    }
}
