/*
 * Tracks RetryThread tasks per Owner so they can be cancelled together or by name. Two static
 * concurrent maps share this state: ownerTasks lists every task registered for an owner, and
 * namedTasks maps each name to the latest task registered under it for that owner. start with a
 * name cancels the task already held under that name, then starts the new one and registers it.
 * Without a name it just starts and registers. cancelAll drops the owner's entries from both maps
 * and cancels every task in its list.
 */
package frame.callback;

import frame.base.RetryThread;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class TaskManager {
    /**
     * Only cancelAll removes an owner's entries from these maps; cancel stops a task but leaves it
     * in its owner's list.
     */
    private static Map<Owner, Vector<RetryThread>> ownerTasks = new ConcurrentHashMap<Owner, Vector<RetryThread>>();
    private static Map<Owner, Map<String, RetryThread>> namedTasks = new ConcurrentHashMap<Owner, Map<String, RetryThread>>();

    public static void register(Owner owner, RetryThread task, String name){
        if(ownerTasks.containsKey(owner)){
            ownerTasks.get(owner).add(task);
        }else{
            Vector<RetryThread> tasks = new Vector<RetryThread>();
            tasks.add(task);
            ownerTasks.put(owner, tasks);
        }
        // Registering under a taken name replaces the earlier task without cancelling it; start
        // cancels that task first.
        if( name != null){
            Map<String, RetryThread> namedCache = namedTasks.get(owner);
            if(namedCache == null){
                namedCache = new ConcurrentHashMap<String, RetryThread>();
                namedCache.put(name, task);
                namedTasks.put(owner, namedCache);
            }else{
                namedCache.put(name, task);
            }

        }
    }

    private static RetryThread removeNamed(Owner owner, String name){
        Map<String, RetryThread> namedCache = namedTasks.get(owner);
        if(namedCache!= null && name != null){
            return namedCache.remove(name);
        }else{
            return null;
        }
    }

    public static void cancelNamed(Owner owner, String name){
        cancel(owner, null, name);
    }

    public static void cancel(Owner owner, RetryThread thread, String name){
        // With neither a thread nor a name there is nothing to look up or cancel.
        if(thread == null && name == null)
            return;

        Map<String, RetryThread> namedCache = namedTasks.get(owner);
        // A name takes precedence over the passed thread, which is replaced by the task registered
        // under that name; if none is registered, the result is null and nothing is cancelled.
        if(name != null){
            thread = removeNamed(owner, name);
        }
        if(thread != null){
            thread.cancel();
            if(name != null){
                namedCache.remove(name);
            }
        }
    }

    public static void cancelAll(Owner owner){
        Map<String, RetryThread> namedCache = namedTasks.remove(owner);
        Vector<RetryThread> tasks = ownerTasks.remove(owner);
        if(tasks != null){
            // Every task ever registered for the owner is cancelled, named or not.
            for(RetryThread task : tasks){
                task.cancel();
            }
            tasks.clear();
        }
    }

    public static void start(Owner owner, RetryThread task, String name){
        if(task == null)
            return;
        if(name == null){
            startAndRegister(owner, task);
            return;
        }
        // Cancelling first means that, through start, at most one task per name per owner is left
        // running.
        cancelNamed(owner, name);
        task.start();
        register(owner, task, name);
    }

    private static void startAndRegister(Owner owner, RetryThread task){
        if(task == null)
            return;
        task.start();
        register(owner, task, null);
    }
}
