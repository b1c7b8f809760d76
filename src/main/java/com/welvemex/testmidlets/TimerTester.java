/*
 * Exercises EventDispatcher by scheduling four StatusSource tasks on its singleton. After sleeping
 * 5 seconds, it cancels the third task. Every task's reset does nothing and its count returns 2,
 * so the tasks differ only in the arguments they are scheduled with.
 */
package com.welvemex.testmidlets;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.EventDispatcher;
import unnamed.StatusSource;

/**
* A test application for the class EventDispatcher.
*/
public
class TimerTester
extends MIDlet
{
	// Objects
	private EventDispatcher timer;

	public
	TimerTester()
	{
		super();
	}

	public void
	startApp()
	throws
		MIDletStateChangeException
	{
		// runTasks sleeps for 5 seconds, so startApp does not return until the third task has been
		// cancelled.
		runTasks();
	}
	public void
	pauseApp()
	{
	}
	public void
	destroyApp(boolean unconditional)
	throws
		MIDletStateChangeException
	{
	}
	
	private void
	runTasks()
	{
		final StatusSource task1 = new StatusSource()
		{
			public final void
			reset()
			{
			}
			public final int
			count()
			{
				return 2;
			}
		};
		final StatusSource task2 = new StatusSource()
		{
			public final void
			reset()
			{
			}
			public final int
			count()
			{
				return 2;

			}			
		};
		final StatusSource task3 = new StatusSource()
		{
			public final void
			reset()
			{
			}
			public final int
			count()
			{
				return 2;
			}
		};
		final StatusSource task4 = new StatusSource()
		{
			public final void
			reset()
			{
			}
			public final int
			count()
			{
				return 2;
			}
		};
		
		//Get timer
		this.timer = EventDispatcher.getInstance();

		//Schedule tasks
		this.timer.schedule(task1, 2000, 1);
		// Each task is passed to schedule with its own pair of numbers as shown. task3 is the only
		// one given -1 and the only one cancelled later.
		this.timer.schedule(task2, 2000, 2);
		this.timer.schedule(task3, 1500, -1);
		this.timer.schedule(task4, 100, 5);

		//Cancel task
		try {
			Thread.sleep(5000);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		// The cancel happens 5000 ms after scheduling, on the thread that called startApp.
		this.timer.cancel(task3);
	}
}
