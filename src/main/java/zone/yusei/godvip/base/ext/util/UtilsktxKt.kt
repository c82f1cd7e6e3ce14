/*
 * Small Android helpers: layout params matched to a view's parent, ViewModel lookup for fragments
 * and activities, flow error handling and collection, a once-per-second countdown job, dp/sp
 * conversion, and throttled clicks. Each helper stands alone; none shares state with another.
 */
package zone.yusei.godvip.base.ext.util

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider

import com.darket.dexun.wifi.LlIilllLiliLllllLiILLLLiIlllllLlILIlliLlL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

inline fun View.generateLayoutParams(
    width: Int,
    height: Int,
    noinline function: ((width: Int, height: Int) -> ViewGroup.LayoutParams)? = null
): ViewGroup.LayoutParams? {
    val p = this.parent
    // Checks run in order, so the specific layouts must come before the plain ViewGroup case,
    // which would otherwise match them too. The callback is used only when the parent is not a
    // ViewGroup, for example a detached view whose parent is null.
    return when {
        p is LinearLayout ->
            LinearLayout.LayoutParams(width, height)

        p is RelativeLayout ->
            RelativeLayout.LayoutParams(width, height)

        p is FrameLayout ->
            FrameLayout.LayoutParams(width, height)

        p is ConstraintLayout ->
            ConstraintLayout.LayoutParams(width, height)

        p is ViewGroup ->
            ViewGroup.LayoutParams(width, height)

        function == null -> null
        else -> function(width, height)
    }
}

@ExperimentalCoroutinesApi
@InternalCoroutinesApi
inline fun <T : AndroidViewModel> Fragment.createAndroidVM(name: Class<T>): T {
    // Throws if the fragment is not attached to an activity, because the factory needs the
    // activity's application.
    val activity = this.activity ?: throw Exception(
        LlIilllLiliLllllLiILLLLiIlllllLlILIlliLlL.IILIIlLIlIIlIiiIiIiiLiILLLiLILIiLlLLLlIi(byteArrayOf(), byteArrayOf())
    )
    // Uses the fragment's own store, so the ViewModel lives as long as the fragment, not the
    // activity.
    return ViewModelProvider(
        this.viewModelStore,
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
    ).get(
        name
    )
}

@ExperimentalCoroutinesApi
@InternalCoroutinesApi
inline fun <T : AndroidViewModel> AppCompatActivity.createAndroidVM(name: Class<T>): T {
    return ViewModelProvider(this.viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)).get(
        name
    )
}

@InternalCoroutinesApi
fun <T> Flow<T>.catchError(bloc: (Throwable) -> Unit): Flow<T> {
    // Only upstream errors reach bloc. After bloc runs, the flow completes normally instead of
    // rethrowing.
    return this.catch {
        bloc.invoke(it)
    }
}

fun countDownCoroutines(
    total: Int,
    onTick: (Int) -> Unit,
    onFinish: () -> Unit,
    scope: CoroutineScope = GlobalScope
): Job {
    // Emits total down to 0, so there are total+1 ticks. With total = 3 the ticks are 3, 2, 1, 0,
    // then one more second passes before onFinish. A negative total emits nothing and finishes at
    // once.
    return flow {
            var remaining = total
            while(remaining >= 0){
                emit(remaining)
                remaining --
                delay(1000)
            }
        }.flowOn(Dispatchers.Default)
        .onCompletion { onFinish.invoke() }
        .onEach { onTick.invoke(it) }
        .flowOn(Dispatchers.Main)
        .launchIn(scope)
}

/**
 * Uses the system display metrics rather than an app context. The Int versions truncate, so 10.dp
 * at density 2.75 gives 27.5, which becomes 27.
 */
val Float.dp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
val Int.dp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()
val Int.sp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()
val Float.sp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)


@InternalCoroutinesApi
suspend inline fun <T> Flow<T>.next(crossinline bloc: suspend (T) -> Unit) {
    // The empty catch hides upstream errors, so collection just stops early.
    this.catch {  }.collect {
        bloc(it)
    }
}

// Makes the view unclickable after each click until delayMillis has passed.
inline fun <T : View> T.setThrottleListener(delayMillis: Long = 1000L, crossinline onClick: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            // Disabling before onClick runs means extra taps during the handler are ignored too.
            isClickable = false
            onClick.invoke()
            postDelayed({ isClickable = true }, delayMillis)
        }
    })
}
