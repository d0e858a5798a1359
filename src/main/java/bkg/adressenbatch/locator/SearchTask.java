/*
 * Runs a batch of address lookups as a Swing background worker, handling one address at a time on
 * the worker thread. locate fires a start event and checks for cancellation before each address.
 * Valid addresses become AddressSearchTask calls, and invalid ones become invalid-input events.
 * Each result goes out as an after-search event, then a finish event follows, and the address
 * source is closed in every case. Registered handlers receive every event in registration order.
 * Subclasses reuse createLocationTask, handleResult and interruptIfRequired.
 */
package bkg.adressenbatch.locator;

import bkg.adressenbatch.io.AddressIterable;
import bkg.adressenbatch.locator.eventHandler.ErrorHandler;
import bkg.adressenbatch.locator.eventHandler.EventHandler;
import bkg.adressenbatch.locator.events.AfterSearchEvent;
import bkg.adressenbatch.locator.events.BeforeSearchEvent;
import bkg.adressenbatch.locator.events.CancelEvent;
import bkg.adressenbatch.locator.events.FinishEvent;
import bkg.adressenbatch.locator.events.InvalidInputEvent;
import bkg.adressenbatch.locator.events.SearchTaskEvent;
import bkg.adressenbatch.locator.events.StartEvent;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.GeocodeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class SearchTask extends SwingWorker<Void, Void> {

	protected final LocateStrategy strategy;
	protected final AddressIterable addressIterator;
	private final ErrorHandler errorHandler;
	/**
	 * Copied from the strategy so that the validity check in createLocationTask matches the lookup
	 * mode.
	 */
	private boolean reverse;
	private List<EventHandler> eventHandlers = new ArrayList<EventHandler>();

	public SearchTask(LocateStrategy strategy, AddressIterable addressIterator, ErrorHandler errorHandler) {
		this.strategy = strategy;
		this.addressIterator = addressIterator;
		this.errorHandler = errorHandler;
		this.reverse = strategy.reverse;
	}

	public void addEventHandler(EventHandler handler) {
		eventHandlers.add(handler);
	}

	/**
	 * Any failure first stops the run, which fires the cancel event. It then strips nested
	 * ExecutionException layers, so the error handler sees the root cause, such as an IOException
	 * thrown inside a pooled lookup. An interruption only stops the run and reports nothing.
	 */
	@Override
	public Void doInBackground() {
		try {
			locate();
		} catch (InterruptedException e) {
			stop();
		} catch (Throwable e) {
			Throwable root = e;
			stop();
			while (root instanceof ExecutionException) {
				root = root.getCause();
			}
			if (errorHandler != null) {
				errorHandler.onError(root);
			}
		}
		return null;
	}

	@Override
	public void done() {}

	/**
	 * Handler exceptions are swallowed here, so stopping itself cannot fail.
	 */
	protected void stop() {
		try {
			invokeEvent(new CancelEvent(this));
		} catch (Exception e) {}
	}

	public void locate() throws Exception {
		try {
			Callable<GeocodeResponse> task;
			invokeEvent(new StartEvent(this));
			for (Address address : addressIterator) {
				if (interruptIfRequired()) {
					return;
				}
				task = createLocationTask(address);
				if (task != null) {
					handleResult(task.call());
				}
			}
			invokeEvent(new FinishEvent(this));
		} finally {
			addressIterator.close();
		}
	}

	/**
	 * Fires the cancel event through stop before returning true; callers then return at once,
	 * skipping the finish event.
	 */
	protected boolean interruptIfRequired() {
		if (isCancelled() || Thread.currentThread().isInterrupted()) {
			stop();
			return true;
		}
		return false;
	}

	/**
	 * Returns null for an invalid address after reporting it, and callers skip null tasks.
	 */
	protected Callable<GeocodeResponse> createLocationTask(Address address) throws Exception {
		if (!address.isValid(reverse)) {
			invokeEvent(new InvalidInputEvent(this, address, InvalidInputEvent.CODE_INVALID_ADDRESS));
			return null;
		} else {
			invokeEvent(new BeforeSearchEvent(this, address));
			return new AddressSearchTask(address, strategy);
		}
	}

	protected void handleResult(GeocodeResponse result) throws Exception {
		invokeEvent(new AfterSearchEvent(this, result.getInput(), result));
	}

	/**
	 * An exception from one handler skips the remaining handlers and propagates to the caller.
	 */
	protected void invokeEvent(SearchTaskEvent event) throws Exception {
		for (EventHandler h : eventHandlers) {
			h.handleEvent(event);
		}
	}

	public LocateStrategy getStrategy() {
		return strategy;
	}
}
