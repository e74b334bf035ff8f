/*
 * Activity that hosts Flutter content, adding nothing to FlutterActivity's behaviour.
 */
package com.example.nirog_street

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
