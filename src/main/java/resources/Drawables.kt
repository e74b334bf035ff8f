package resources

/** Drawable ids the code names, from the generated resources (src/main/res/drawable). */
object Drawables {
    const val ic_baseline_videocam_24 = res.R.drawable.ic_baseline_videocam_24
}
