package com.garlavo.job;

import java.util.concurrent.CountDownLatch;

/**
 * Base job with a one-shot lifecycle. prepare() arms a single-count latch, start() marks it
 * started, and finish() releases every thread blocked in await().
 */
public abstract class Job {

  public static enum JobState {
    FINISHED,
    WAITING,
  }

  public static abstract class ForegroundJob extends Job {
    // tagging job category
  }

  public static abstract class BackgroundJob extends Job {
    // tagging job category
  }

  /**
   * A foreground job (JobRunner.execute runs it on the dispatcher's thread).
   */
  public static abstract class Task extends ForegroundJob implements Handle {
  }

  /**
   * A background job (JobRunner.submit and runNow).
   */
  public static abstract class Action extends BackgroundJob {
  }

  /**
   * What a listener handed a running job may do: set its result code and finish it.
   */
  public interface Handle {
    void setCode(int code);

    void finish();
  }

  private boolean started;
  private volatile CountDownLatch latch;

  /**
   * Stays -2 until setCode is called. Only the value set by a subclass is meaningful.
   */
  private volatile int code = -2;

  Job() {}

  /**
   * A second prepare throws, so one Job instance can be run only once.
   */
  final void prepare() {
    if (latch != null) {
      throw new IllegalStateException("Cannot prepare job: the job has already been "
          + "prepared.");
    }
    latch = new CountDownLatch(1);
  }

  final void await() throws InterruptedException {
    CountDownLatch latch = this.latch;
    if (latch == null) {
      throw new IllegalStateException("Cannot await job: the job has not been prepared.");
    }
    latch.await();
  }

  /**
   * A job whose state is already FINISHED releases its latch here, so await returns without
   * waiting.
   */
  final void start() throws InterruptedException {
    started = true;
    if (getState() == Job.JobState.FINISHED) {
      finish();
    }
  }

  final void notifySuccess() {
    // Callbacks fire only after start(). A job that failed before starting gets no onFailure.
    if (started) {
      onSuccess();
    }
  }

  final void notifyFailure() {
    if (started) {
      onFailure();
    }
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  /**
   * Throws if the job was never prepared. Calls after the first have no further effect.
   */
  public final void finish() {
    CountDownLatch latch = this.latch;
    if (latch == null) {
      throw new IllegalStateException("Cannot finish job: the job has not been prepared.");
    }
    latch.countDown();
  }

  protected abstract JobState getState();

  protected void onSuccess() {
    // subclass may override it
  }

  protected void onFailure() {
    // subclass may override it
  }
}
