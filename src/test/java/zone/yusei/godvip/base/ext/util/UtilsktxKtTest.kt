/*
 * Tests Kotlin extension helpers under Robolectric, so views, activities, fragments and the main
 * looper run on the JVM. Each test builds its own views or activity from the shared application
 * context, so no state carries between tests. Flow tests run inside runBlocking. Timer and
 * throttle tests drive the main looper by hand through shadowOf, because posted work runs only
 * when that looper is idled.
 */
package zone.yusei.godvip.base.ext.util

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.*
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UtilsktxKtTest {
    /**
     * Minimal AndroidViewModel with only the Application constructor, used as the model class in
     * the createAndroidVM tests.
     */
    class VM(app: Application) : AndroidViewModel(app)

    private val app = RuntimeEnvironment.getApplication()

    @Test fun generateLayoutParams() {
        val custom = ViewGroup.LayoutParams(1, 2)
        /**
         * A view with no parent gives null, unless a factory lambda is passed, whose result is
         * then returned as the same object.
         */
        assertNull(View(app).generateLayoutParams(1, 2))
        assertSame(custom, View(app).generateLayoutParams(1, 2) { _, _ -> custom })
        /**
         * Once the view is attached, the parent's own LayoutParams type is produced, keeping the
         * requested width 3 and height 4.
         */
        val linear = View(app).also { LinearLayout(app).addView(it) }.generateLayoutParams(3, 4)!!
        assertEquals(listOf(LinearLayout.LayoutParams::class, 3, 4), listOf(linear::class, linear.width, linear.height))
        assertTrue(View(app).also { ConstraintLayout(app).addView(it) }.generateLayoutParams(1, 1) is ConstraintLayout.LayoutParams)
    }

    @Test fun fragmentCreateAndroidVM() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().start().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // Two calls on the same attached fragment must return one cached instance.
        assertSame(fragment.createAndroidVM(VM::class.java), fragment.createAndroidVM(VM::class.java))
        // A fragment never added to an activity makes the call throw, and the thrown class must be
        // exactly Exception, not a subclass.
        assertEquals(Exception::class, assertThrows(Exception::class.java) { Fragment().createAndroidVM(VM::class.java) }::class)
    }

    @Test fun activityCreateAndroidVM() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        assertSame(activity.createAndroidVM(VM::class.java), activity.createAndroidVM(VM::class.java))
    }

    @Test fun catchError() = runBlocking {
        val boom = IllegalStateException()
        var caught: Throwable? = null
        // The value emitted before the failure still reaches toList, and the handler gets the very
        // same exception object.
        assertEquals(listOf(1), flow { emit(1); throw boom }.catchError { caught = it }.toList())
        assertSame(boom, caught)
    }

    @Test fun next() = runBlocking {
        val seen = mutableListOf<Int>()
        // If the error escaped next, runBlocking would rethrow it and fail the test.
        flow { emit(1); emit(2); error("fails") }.next { seen += it }
        assertEquals(listOf(1, 2), seen)
    }

    @Test fun countDownCoroutines() {
        val ticks = mutableListOf<Int>()
        var finished = false
        // Counting from 2 ticks 2, 1, 0, which is three callbacks, and then calls the finish
        // callback.
        countDownCoroutines(2, { ticks += it }, { finished = true })
        // Idles the main looper so posted callbacks run, and sleeps so real time passes, stopping
        // after at most 1000 rounds of about 10 ms.
        repeat(1000) { if (!finished) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(listOf(2, 1, 0), ticks)
        assertTrue(finished)
    }

    /**
     * xhdpi means density 2, so 10 becomes 20 and 1.5f becomes 3f.
     */
    @Config(qualifiers = "xhdpi")
    @Test fun dpAndSp() {
        assertEquals(20, 10.dp)
        assertEquals(3f, 1.5f.dp, 0f)
        assertEquals(20, 10.sp)
    }

    @Test fun setThrottleListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        var clicks = 0
        view.setThrottleListener(500) { clicks++ }
        view.performClick()
        assertEquals(1, clicks)
        assertFalse(view.isClickable)
        // The click disabled the view; idling 500 ms runs the delayed re-enable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(view.isClickable)
    }
}
