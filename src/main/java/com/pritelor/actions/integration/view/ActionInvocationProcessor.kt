/*
 * Runs actions through a pair of coroutine pipelines on the default dispatcher. invokeAction
 * queues an action, and the first pipeline executes queued actions concurrently. It mirrors every
 * result to the side-effect observer and forwards results that need an activity to a second queue.
 * The second pipeline hands those results to the current activity on the main thread, and any
 * follow-up action is fed back into the first queue.
 */
package com.pritelor.actions.integration.view

import androidx.activity.ComponentActivity
import io.reactivex.Observer
import io.reactivex.BackpressureStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext
import app.actions.ActionComponent
import platform.components.actions.ActionDefinitions
import actions.core.ActionItem

/**
 * Invokes actions and hands the resulting actions that need an activity
 * over to it on the main thread
 */
internal class ActionInvocationProcessor(
  private val actionComponent: ActionComponent,
  private val sideEffect: Observer<ActionItem>,
  private val activityProvider: () -> ComponentActivity?
) {
  private val actionRegistry = actionComponent.registry

  private val scope = CoroutineScope(Job() + Dispatchers.Default)

  /**
   * Both channels are buffered, and each is consumed by exactly one pipeline started in init.
   */
  private val invocationChannel = Channel<ActionItem>(Channel.BUFFERED)
  private val queueChannel = Channel<ActionItem>(Channel.BUFFERED)

  init {
    scope.processInvocations()
    scope.processQueue()
  }

  fun invokeAction(action: ActionItem) {
    // Sending happens in a new coroutine, so callers never suspend, even when the buffer is full.
    scope.launch(Dispatchers.Default) {
      invocationChannel.send(action)
    }
  }

  private fun CoroutineScope.processInvocations() = launch(Dispatchers.Default) {
    invocationChannel.consumeAsFlow()
      .flatMapMerge { action ->
        actionComponent.actionExecutor.execute(action).share().run {
          // share lets the side-effect observer and the flow use a single execution of the action.
          this.subscribe(sideEffect)
          this.toFlowable(BackpressureStrategy.BUFFER).asFlow()
        }
      }.collect { action ->
        if (ActionDefinitions.requiresActivity(actionRegistry, action)) {
          // Results that need no activity only reach the side-effect observer.
          queueChannel.send(action)
        }
      }
  }

  private fun CoroutineScope.processQueue() = launch(Dispatchers.Default) {
    queueChannel.consumeAsFlow()
      .collect { action ->
        withContext(Dispatchers.Main) {
          // If there is no activity at this moment, the action is dropped.
          this@ActionInvocationProcessor.activityProvider()?.let { activity ->
            ActionDefinitions.handle(
              this@ActionInvocationProcessor.actionComponent.registry, activity, action
            ) {
              // offer does not suspend, so the main-thread handler cannot block; when the
              // invocation buffer is full it returns false and the follow-up is dropped.
              invocationChannel.offer(it)
            }
          }
        }
      }
  }
}
