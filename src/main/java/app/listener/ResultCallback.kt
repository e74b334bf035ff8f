/*
 * A functional interface, so a lambda can implement its single ResultData handler.
 */
package app.listener

import app.model.ResultData

fun interface ResultCallback {
   fun onResult(result: ResultData)
}
