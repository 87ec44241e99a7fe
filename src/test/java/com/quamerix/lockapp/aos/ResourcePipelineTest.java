/*
 * Checks under Robolectric that the app's resources load. A LinkaTextView built from the
 * application context must get a typeface, and the app_name string must equal the label the
 * package manager reports for the application.
 */
package com.quamerix.lockapp.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.widget.LinkaTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void textViewLoadsTheAppFontAndStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(new LinkaTextView(context).getTypeface());
        assertEquals(context.getString(R.string.app_name), context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
    }
}
