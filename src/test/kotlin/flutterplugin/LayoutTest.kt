/*
 * Inflates the plugin_view layout against the Robolectric application and checks that its
 * plugin_view child is a FrameLayout.
 */
package flutterplugin

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutTest {
    @Test
    fun pluginViewLayoutHoldsItsContainer() {
        val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.plugin_view, null)
        assertTrue(view.findViewById<android.view.View>(R.id.plugin_view) is FrameLayout)
    }
}
