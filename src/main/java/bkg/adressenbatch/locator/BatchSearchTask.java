/*
 * Runs the same address search as SearchTask, but submits lookups to a fixed thread pool and keeps
 * at most twice the thread count in flight. Each loop pass tops up the queue from the address
 * iterator, takes out the finished futures and reports their results. If nothing has finished yet,
 * it blocks on the oldest future. stop shuts the pool down and cancels every queued future before
 * the cancel event fires. The address source is closed however locate ends.
 */
package bkg.adressenbatch.locator;

import bkg.adressenbatch.io.AddressIterable;
import bkg.adressenbatch.locator.eventHandler.ErrorHandler;
import bkg.adressenbatch.locator.events.FinishEvent;
import bkg.adressenbatch.locator.events.StartEvent;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.GeocodeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BatchSearchTask extends SearchTask {

	private final ExecutorService executor;
	private final LinkedList<Future<GeocodeResponse>> taskQueue = new LinkedList<Future<GeocodeResponse>>();
	private final int nbThreads;

	public BatchSearchTask(LocateStrategy strategy, AddressIterable addressIterator, ErrorHandler caller, int nbThreads) {
		super(strategy, addressIterator, caller);
		this.nbThreads = nbThreads;
		this.executor = Executors.newFixedThreadPool(this.nbThreads);
	}

	@Override
	public void locate() throws Exception {
		try {
			// Gives each worker one spare task waiting behind it; for example, 4 threads give a
			// window of 8 futures.
			final int taskQueueSize = nbThreads * 2;
			List<Future<GeocodeResponse>> finishedTasks;
			invokeEvent(new StartEvent(this));
			final Iterator<Address> addresses = addressIterator.iterator();
			// Keeps looping after the input is used up, until every submitted future has been
			// drained.
			while (addresses.hasNext() || taskQueue.size() > 0) {
				if (interruptIfRequired()) {
					return;
				}
				taskQueue.addAll(startLocationTasks(addresses, executor, taskQueue.size(), taskQueueSize));
				finishedTasks = getFinishedTasks(taskQueue);
				handleResults(finishedTasks);
			}
			invokeEvent(new FinishEvent(this));
		} finally {
			addressIterator.close();
		}
	}

	@Override
	protected void stop() {
		try {
			executor.shutdownNow();
			for (Future<GeocodeResponse> task : taskQueue) {
				task.cancel(true);
			}
			taskQueue.clear();
			super.stop();
		} catch (Exception e) {}
	}

	/**
	 * Submits addresses until currentSize reaches maxSize or the input runs out, and returns only
	 * the new futures. Invalid addresses yield a null task and do not use up a slot: with
	 * currentSize 5 and maxSize 8, up to 3 futures are added, however many invalid addresses are
	 * skipped on the way.
	 */
	private List<Future<GeocodeResponse>> startLocationTasks(
			Iterator<Address> addresses,
			ExecutorService executor,
			int currentSize,
			int maxSize) throws Exception {
		if (currentSize < maxSize
				&& addresses.hasNext()) {
			List<Future<GeocodeResponse>> newTasks = new ArrayList<Future<GeocodeResponse>>(maxSize - currentSize);
			Callable<GeocodeResponse> task;
			while (addresses.hasNext() && currentSize < maxSize) {
				task = createLocationTask(addresses.next());
				if (task == null) {
					continue;
				}
				newTasks.add(executor.submit(task));
				currentSize++;
			}
			return newTasks;
		}
		// fast exit
		return Collections.emptyList();
	}

	/**
	 * Scans from the end, so that remove(i) never shifts an index still to be visited; the
	 * finished list is therefore in reverse queue order. When nothing is done, it pops the oldest
	 * future, so that handleResults blocks in get instead of the loop spinning.
	 */
	private List<Future<GeocodeResponse>> getFinishedTasks(LinkedList<Future<GeocodeResponse>> results) {
		Future<GeocodeResponse> future;
		List<Future<GeocodeResponse>> finished = new ArrayList<Future<GeocodeResponse>>(results.size());
		for (int i = results.size() - 1; i >= 0; i--) {
			if (results.get(i).isDone()) {
				future = results.remove(i);
				finished.add(future);
			}
		}
		if (finished.size() == 0
				&& results.size() > 0) {
			finished.add(results.pop());
		}
		return finished;
	}

	/**
	 * get waits for the result and rethrows a lookup failure as ExecutionException, which
	 * doInBackground unwraps.
	 */
	private void handleResults(List<Future<GeocodeResponse>> finishedTasks) throws Exception {
		for (Future<GeocodeResponse> finishedTask : finishedTasks) {
			handleResult(finishedTask.get());
		}
	}
}
