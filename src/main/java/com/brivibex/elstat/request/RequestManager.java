/*
 * Keeps live requests keyed by id and delivers requests and events to listeners on an Otto Bus.
 * createRequest instantiates a request class reflectively and assigns ids counting up from 1.
 * updateRequest swaps in a new object for an id that is still registered and posts it. Every post
 * goes through a Handler bound to the main Looper. Listeners are therefore called on the main
 * thread whichever thread posts, which the default Otto Bus requires.
 */
package com.brivibex.elstat.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.collect.Maps;
import com.squareup.otto.Bus;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public class RequestManager {

    /**
     * Ids start at 1, so containsRequest can treat 0 and negative ids as absent. 0 is the id of a
     * request that was never registered.
     */
    private AtomicInteger requestIdCounter = new AtomicInteger(1);
    /**
     * Only BasicRequest and Event objects are forwarded. For any other object it returns false,
     * and the Handler's own handleMessage runs instead.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean result = false;
            if (message != null && (message.obj instanceof BasicRequest || message.obj instanceof Event)) {
                // Runs on the main thread because the Handler uses the main Looper.
                bus.post(message.obj);
                result = true;
            }
            return result;
        }
    };

    private Bus bus = new Bus();
    private Handler handler = new Handler(Looper.getMainLooper(), messageCallback);
    /**
     * A concurrent map, so requests can be added, removed and scanned from different threads
     * without extra locking.
     */
    private Map<Integer, BasicRequest> requests = Maps.newConcurrentMap();

    public <V1, V2, V3, T extends BasicRequest<V1, V2, V3>> T createRequest(Class<T> requestClass) {
        // The request class needs an accessible no-argument constructor. If instantiation fails,
        // this returns null and the next line throws NullPointerException.
        T request = newRequestInstance(requestClass);
        request.setRequestId(requestIdCounter.getAndIncrement());
        requests.put(request.getRequestId(), request);
        return request;
    }

    /**
     * Builds a new, empty object of the stored request's class with the same id and leaves the
     * stored entry untouched. Returns null for an unknown id.
     */
    public <V1, V2, V3> BasicRequest<V1, V2, V3> recreateRequest(int requestId) {
        BasicRequest<V1, V2, V3> result = null;
        BasicRequest<V1, V2, V3> storedRequest = requests.get(requestId);
        if (storedRequest != null) {
            // The raw cast is needed because getClass yields a wildcard class type that does not
            // match T.
            result = newRequestInstance((Class) storedRequest.getClass());
            result.setRequestId(requestId);
        }
        return result;
    }

    /**
     * Does nothing when the id is not registered, for example after release or with id 0.
     * Otherwise the new object replaces the old entry and is posted to listeners.
     */
    public <V1, V2, V3> void updateRequest(BasicRequest<V1, V2, V3> request) {
        if (containsRequest(request.getRequestId())) {
            removeRequest(request.getRequestId());
            requests.put(request.getRequestId(), request);
            postRequest(request);
        }
    }

    /**
     * Reposts whatever object is currently stored under the id; unknown ids are ignored.
     */
    public void postRequestById(int requestId) {
        BasicRequest request = requests.get(requestId);
        if (request != null) {
            postRequest(request);
        }
    }

    public void removeRequest(int requestId) {
        requests.remove(requestId);
    }

    /**
     * Linear scan; isInstance also matches subclasses of the given class.
     */
    public <T extends BasicRequest<?, ?, ?>> boolean hasRequest(Class<T> requestClass) {
        boolean found = false;
        for (Map.Entry<Integer, BasicRequest> entry : requests.entrySet()) {
            if (requestClass.isInstance(entry.getValue())) {
                found = true;
                break;
            }
        }
        return found;
    }

    public <T extends BasicRequest<?, ?, ?>> boolean hasRequestInState(Class<T> requestClass, BasicRequest.RequestState state) {
        boolean found = false;
        for (Map.Entry<Integer, BasicRequest> entry : requests.entrySet()) {
            // Both conditions must hold on the same entry, so a matching class in a different
            // state does not count.
            if (requestClass.isInstance(entry.getValue()) && entry.getValue().isState(state)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean containsRequest(int requestId) {
        return requestId > 0 && requests.containsKey(requestId);
    }

    public void registerListener(Object listener) {
        bus.register(listener);
    }

    public void unregisterListener(Object listener) {
        bus.unregister(listener);
    }

    public void postEvent(Event event) {
        // Message.obtain takes a message from Android's shared pool instead of allocating a new
        // one.
        Message message = Message.obtain();
        message.obj = event;
        handler.sendMessage(message);
    }

    private <V1, V2, V3> void postRequest(BasicRequest<V1, V2, V3> request) {
        Message message = Message.obtain();
        message.obj = request;
        handler.sendMessage(message);
    }

    /**
     * Reflection failures are swallowed and null is returned. A null class also yields null.
     */
    private <V1, V2, V3, T extends BasicRequest<V1, V2, V3>> T newRequestInstance(Class<T> requestClass) {
        T result = null;
        try {
            result = requestClass == null ? null : requestClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // do not throw if exception occurs just return null.
        }
        return result;
    }

}
