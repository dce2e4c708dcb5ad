/*
 * Shows a floating card over other apps and the lock screen, giving a calling number, its report
 * type and how many times it was reported. Each start command passes its extras to showBubble. The
 * first call builds and attaches the card, and later calls only rewrite its texts while the card
 * exists. After attaching, it posts re-attach passes on the main looper at about 340, 500 and 1200
 * ms, plus short timed screen wake locks. Each pass reads the shared overlayView and params fields
 * when it runs, so once onDestroy clears the view, pending passes skip their work.
 */
package com.dalvalix.reporter

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

class FallbackOverlayService : Service() {
  /**
   * Non-null from the first build until onDestroy, or until a failed first add clears it;
   * showBubble uses it to choose between build and update.
   */
  private var overlayView: View? = null
  private var windowManager: WindowManager? = null
  /**
   * Built once with the view and reused by every later re-attach pass.
   */
  private var params: WindowManager.LayoutParams? = null
  /**
   * Limits the 500 ms pass to once per service instance, while the 1200 ms pass is posted on every
   * fresh build.
   */
  private var secondPhasePosted = false
  override fun onCreate() {
    super.onCreate()
    windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    Log.v("EG_POPUP", "Bubble overlay service created")
  }
  /**
   * Missing extras become "Unknown", an empty type and a count of 0. START_NOT_STICKY means the
   * system does not recreate the service after killing it.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val number = intent?.getStringExtra("number") ?: "Unknown"
    val type = intent?.getStringExtra("type") ?: ""
    val count = intent?.getIntExtra("count", 0) ?: 0
    showBubble(number, type, count)
    return START_NOT_STICKY
  }
  private fun applyTypeColor(type: String, tv: TextView?) {
    // Lowercasing lets "SCAM" and "scam" match alike; an empty or unknown type falls to white. The
    // hex literals exceed Int range, so they are Longs, and toInt keeps the full-alpha ARGB bits.
    when (type.lowercase()) {
      "scam" -> tv?.setTextColor(0xFFE92020.toInt()) // red
      "spam" -> tv?.setTextColor(0xFFFF9A2E.toInt()) // orange
      "commercial" -> tv?.setTextColor(0xFF36CFC9.toInt()) // teal
      "publicity" -> tv?.setTextColor(0xFF5EB4FF.toInt()) // light blue
      else -> tv?.setTextColor(0xFFFFFFFF.toInt()) // Default white
    }
  }
  private fun applyCountColor(v: TextView?) { v?.setTextColor(0xFFDFBD69.toInt()) }
  private fun applyNumberColor(v: TextView?) { v?.setTextColor(0xFFFFFFFF.toInt()) }
  private fun applyTitleColor(v: TextView?) { v?.setTextColor(0xFFDFBD69.toInt()) }
  private fun showBubble(number: String, type: String, count: Int) {
    val inflater = LayoutInflater.from(this)
    if (overlayView == null) {
      overlayView = inflater.inflate(R.layout.fallback_overlay, null)
      val tvType = overlayView!!.findViewById<TextView?>(R.id.scamType)
      val tvCount = overlayView!!.findViewById<TextView?>(R.id.reportedCount)
      val tvNumber = overlayView!!.findViewById<TextView?>(R.id.scamNumber)
      val tvAppTitle = overlayView!!.findViewById<TextView?>(R.id.appTitle)
      tvNumber?.text = number
      tvType?.text = "INCOMING $type CALL"
      // A count of 1 gives "Reported 1 time", while 0 or 5 give "Reported 0 times" or "Reported 5
      // times".
      tvCount?.text = if (count == 1) "Reported 1 time" else "Reported $count times"
      applyTypeColor(type, tvType)
      applyCountColor(tvCount)
      applyNumberColor(tvNumber)
      applyTitleColor(tvAppTitle)
      // Closing stops the service, and onDestroy then removes the card.
      overlayView?.findViewById<ImageView?>(R.id.closeButton)?.setOnClickListener { stopSelf() }
      // FLAG_NOT_FOCUSABLE keeps key input with the app below, while touches still reach the close
      // button.
      params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
          WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
        PixelFormat.TRANSLUCENT
      )
      // With CENTER gravity, x and y are offsets from the screen centre, so 0 and 0 place the card
      // exactly in the middle.
      params!!.gravity = Gravity.CENTER
      params!!.x = 0
      params!!.y = 0

      // Always add overlay immediately, regardless of screen state
      tryAddView()

      if (!secondPhasePosted) {
        secondPhasePosted = true
        Handler(Looper.getMainLooper()).postDelayed({
          // Phase 2: re-add after 500ms as boost
          overlayView?.let { view ->
            params?.let { p ->
              try {
                // Detaching and attaching the same view with the same params creates its window
                // afresh. If the view is not attached, the removal throws, the catch logs it, and
                // no add happens in that pass.
                windowManager?.removeViewImmediate(view)
                windowManager?.addView(overlayView, p)
                Log.v("EG_POPUP", "Bubble re-added (phase 2 boost)")
              } catch (e: Exception) {
                Log.e("EG_POPUP", "Error in phase 2 add: ${e.message}")
              }
            }
          }
        }, 500)
      }

      // Phase 3: re-add again after 1200ms for MIUI unlock
      Handler(Looper.getMainLooper()).postDelayed({
        // The field is read when the pass runs, so a card cleared by onDestroy within 1200 ms
        // skips this pass.
        overlayView?.let { view ->
          params?.let { p ->
            try {
              windowManager?.removeViewImmediate(view)
              windowManager?.addView(overlayView, p)
              Log.v("EG_POPUP", "Bubble re-added (phase 3 boost — MIUI unlock)")
            } catch (e: Exception) {
              Log.e("EG_POPUP", "Error in phase 3 add: ${e.message}")
            }
          }
        }
      }, 1200)

      // Favor ordering: Immediate → +180ms → +340ms
      try {
        val pm = getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        val fullWakeLock = pm.newWakeLock(
          android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK or 
          android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP,
          "dalvalix:boost_on"
        )
        // The timeout releases each lock on its own: this one ends at 200 ms, the dim one runs
        // from 180 to 330 ms, and the last from 340 to 540 ms.
        fullWakeLock.acquire(200)
        Handler(Looper.getMainLooper()).postDelayed({
          // +180ms soft blink
          val softWakeLock = pm.newWakeLock(
            android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, 
            "dalvalix:boost_off"
          )
          softWakeLock.acquire(150)
          // This delay counts from the 180 ms pass, so it fires about 180 + 160 = 340 ms after the
          // first lock.
          Handler(Looper.getMainLooper()).postDelayed({
            // +340ms wake again
            val finalWakeLock = pm.newWakeLock(
              android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK or 
              android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP,
              "dalvalix:boost_on2"
            )
            finalWakeLock.acquire(200)
            // Also force overlay re-add here for HyperOS stubborn unlock moments
            try {
              overlayView?.let { view ->
                params?.let { p ->
                  windowManager?.removeViewImmediate(view)
                  windowManager?.addView(overlayView, p)
                  Log.v("EG_POPUP", "Boost phase: overlay re-added (HyperOS unlock)")
                }
              }
            } catch (e: Exception) {
              Log.e("EG_POPUP", "BOOST error: ${e.message}")
            }
          }, 160)
        }, 180)
      } catch (e: Exception) {
        Log.e("EG_POPUP", "BOOST failure: ${e.message}")
      }
      Log.v("EG_POPUP", "Bubble shown: $number / $type / $count reports")
    } else {
      // Update existing
      val tvType = overlayView!!.findViewById<TextView?>(R.id.scamType)
      val tvCount = overlayView!!.findViewById<TextView?>(R.id.reportedCount)
      val tvNumber = overlayView!!.findViewById<TextView?>(R.id.scamNumber)
      val tvAppTitle = overlayView!!.findViewById<TextView?>(R.id.appTitle)
      tvNumber?.text = number
      tvType?.text = "INCOMING $type CALL"
      tvCount?.text = if (count == 1) "Reported 1 time" else "Reported $count times"
      applyTypeColor(type, tvType)
      applyCountColor(tvCount)
      applyNumberColor(tvNumber)
      applyTitleColor(tvAppTitle)
    }
  }

  private fun tryAddView() {
    // A null windowToken means the view is not attached yet, which keeps a repeat call from adding
    // it twice.
    if (overlayView != null && params != null && overlayView?.windowToken == null) {
      try {
        // Adding a TYPE_APPLICATION_OVERLAY window can throw, for example without overlay
        // permission; the catch below handles that.
        windowManager?.addView(overlayView, params)
        Log.v("EG_POPUP", "Bubble added (phase 1)")
      } catch (e: Exception) {
        Log.e("EG_POPUP", "Failed to show overlay: ${e.message}")
        // Dropped so the next start builds and adds the overlay again.
        overlayView = null
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    if (overlayView != null) {
      // Removal is wrapped because it throws if the view was never attached.
      try { windowManager?.removeViewImmediate(overlayView) } catch (_: Exception) {}
      overlayView = null
    }
    secondPhasePosted = false
    Log.v("EG_POPUP", "Bubble overlay destroyed")
  }
  /**
   * Returning null makes the service start-only, so it cannot be bound.
   */
  override fun onBind(intent: Intent?): IBinder? = null
}
