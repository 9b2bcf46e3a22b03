/*
 * Unchecked exception whose message names the job that could not run, optionally carrying the
 * cause.
 */
package com.garlavo.job;

/**
 * Thrown by JobRunner when a job cannot run: the runner is shut down, or the wait for the job was
 * interrupted (the cause). Unchecked, so jobs and loaders need not declare it.
 */
public class JobException extends RuntimeException {

  public JobException(Job job) {
    super("Job cannot run: " + job);
  }

  public JobException(Job job, Throwable cause) {
    super("Job cannot run: " + job, cause);
  }
}
