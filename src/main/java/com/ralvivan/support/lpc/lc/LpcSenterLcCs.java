/*
 * Carries request and reply calls in both directions between one server and its clients over a
 * long-lived connection at a domain socket address. For an outgoing call, each side builds an
 * LcFrame of type Cmd with a fresh session number and sends it through its core. It then blocks on
 * a queue registered under method id and session number, plus client fd on the server, until the
 * matching Reply frame arrives or the timeout ends. An incoming Cmd runs the listener's onCall on
 * a cached thread pool, and its result or exception goes back as a Reply frame through a Session
 * and its Replyer, echoing the method id and session. Results and exceptions travel as Android
 * Parcel bytes, so a failure on the remote side comes out of the local call as a RemoteException.
 * init and attach refuse to run when the core reports that it cannot be reinitialised.
 */
package com.ralvivan.support.lpc.lc;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvivan.support.lpc.lc.LcCs.LcClientBase;
import com.ralvivan.support.lpc.lc.LcCs.LcServerBase;
import com.ralvivan.support.lpc.lc.LcSenterCs.LcSenterClientCore;
import com.ralvivan.support.lpc.lc.LcSenterCs.LcSenterServerCore;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SimpleCommander.BytesTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class LpcSenterLcCs {
    /**
     * Labels the warning Session logs when it cannot marshal an exception.
     */
    private static final String TAG = "LpcSenterLcCs";

    /**
     * 长连接服务器抽象
     */
    public static abstract class LpcSenterLcServer {


        /**
         * A null for either argument throws IllegalArgumentException before any core is created;
         * the constructor repeats the same checks.
         */
        public static LpcSenterLcServer newInstance(String domainSocketAddress, LpcSenterLcServerListener lpcSenterLcServerListener) {
            if (domainSocketAddress == null)
                throw new IllegalArgumentException();

            if (lpcSenterLcServerListener == null)
                throw new IllegalArgumentException();

            return new LpcSenterLcServerConcreate(domainSocketAddress, lpcSenterLcServerListener);
        }

        /**
         * Gets the server's callbacks: accept and leave events pass straight through from the
         * core, and onCall runs on a pool thread for each Cmd frame from a client.
         */
        public static abstract class LpcSenterLcServerListener {
            public abstract void onNewClientAccepted(int fd);


            /**
             * Receives the parameter bytes with the frame's Parcel wrapping already removed. The
             * returned bytes go back to the caller as the result, and a null return reaches the
             * caller as null. A thrown exception is sent back, so the caller's call throws
             * RemoteException.
             */
            public abstract byte[] onCall(int clientFd, int methodId, byte[] parameter);

            public abstract void onClientLeaving(int fd);

        }

        /**
         * @param domainSocketAddress       socket地址
         */
        LpcSenterLcServer(String domainSocketAddress, LpcSenterLcServerListener lpcSenterLcServerListener) {
            // Repeats the factory's null checks, so direct construction inside the package is held
            // to the same rule.
            if (domainSocketAddress == null) throw new IllegalArgumentException();

            if (lpcSenterLcServerListener == null) throw new IllegalArgumentException();


        }

        /**
         * 获取注册的客户端连接fd
         */
        public abstract int[] getClients();

        /**
         * Calls methodId on the client connected at clientFd and blocks up to timeOut
         * milliseconds. The concrete version throws TimeoutException when no reply arrives in time
         * and RemoteException when the client's onCall threw.
         */
        public abstract byte[] call(int clientFd, int methodId, byte[] parameter, int timeOut)
                throws RemoteException, InterruptedException, IOException, TimeoutException;

        /**
         * 初始化
         */
        public abstract void init() throws IOException;

        /**
         * 终止 并 撤消 客户端注册
         *
         */
        public abstract void uninit();

        /**
         * 重新初始化的可行性
         */
        public abstract boolean reinitializable();

        public abstract boolean isListening();

    }// end of class LpcSenterLcServer

    /**
     * 长连接客户端抽象类
     */
    public static abstract class LpcSenterLcClient {

        /**
         * 产生客户端
         */
        public static LpcSenterLcClient newInstance(String domainsocketadddress, LpcSenterLcClientListener lpcSenterLcClientListener) {
            // Same null checks as the constructor; either null throws IllegalArgumentException.
            if (domainsocketadddress == null) throw new IllegalArgumentException();

            if (lpcSenterLcClientListener == null) throw new IllegalArgumentException();

            return new LpcSenterLcClientConcreate(domainsocketadddress, lpcSenterLcClientListener);
        }

        /**
         * onDisconnected is raised whenever the core reports an exception. onCall serves Cmd
         * frames sent by the server and runs on a pool thread.
         */
        public static abstract class LpcSenterLcClientListener {
            public abstract void onDisconnected();

            /**
             * Gets the unwrapped parameter bytes. Session marshals the return value or thrown
             * exception and sends it back as a Reply frame.
             */
            public abstract byte[] onCall(int methodId, byte[] parameter);
        }

        LpcSenterLcClient(String domainsocketadddress, LpcSenterLcClientListener lpcSenterLcClientListener) {
            if (domainsocketadddress == null) throw new IllegalArgumentException();

            if (lpcSenterLcClientListener == null) throw new IllegalArgumentException();
        }

        /**
         * 探测服务器
         *
         * @return 是否可以连线
         */
        public abstract boolean detectServer();

        /**
         * @return 是否可以重新初始化
         */
        public abstract boolean reinitializable();

        /**
         * 连接服务器
         *
         * @return 是否成功
         */
        public abstract boolean attach();

        /**
         * True while the core reports a connection.
         */
        public abstract boolean isAttached();

        /**
         * 函数调用，发送报文并等待返回结果
         *
         * @param timeOut  （毫秒）
         */
        public abstract byte[] call(int methodId, byte[] parameter, int timeOut)
                throws IOException, InterruptedException, TimeoutException, RemoteException;

        /**
         * 打断并撤消注册
         */
        public abstract void disAttach();

    } // end of class LpcSenterLcClient


    /**
     * Server side: one core serves every client, and replies are matched through a three-level map
     * keyed by client fd, method id and session number.
     */
    final static class LpcSenterLcServerConcreate extends LpcSenterLcServer {
        /**
         * 执行本地调用的线程池
         */
        private volatile ExecutorService executors = Executors.newCachedThreadPool();

        /**
         * Never null: the super constructor rejects null before this field is assigned.
         */
        private final LpcSenterLcServerListener lpcSenterLcServerListener;
        /**
         * Built in the constructor with statesCallBack, so frames and connection events from every
         * client arrive in that callback.
         */
        private final LcSenterServerCore lcSenterServerCore;
        /**
         * Receives everything the core reports for any client. Frames are parsed and routed by
         * type, and connection events go straight to the listener.
         */
        private final LcServerBase.StatesCallBack statesCallBack = new LcServerBase.StatesCallBack() {
            @Override
            public void onNewDataReceivedFromClient(final int clientFd, byte[] frameBytes) {
                // parse throws IllegalArgumentException for a frame shorter than 28 bytes or with
                // out-of-range fields, so such a frame ends this callback before any dispatch.
                final LcFrame lcFrame = LcFrame.parse(frameBytes);
                // A Replyer is built for each frame so that it captures clientFd, and the reply
                // goes only to the client that sent the Cmd.
                final Session session = new Session(new Replyer() {
                    @Override
                    void reply(Session session, byte[] resultOfParcel) {
                        // The Reply echoes the request's version, domain, method id and session
                        // number, which the caller's Reply branch uses to find its waiting queue.
                        // Additional data is left empty.
                        LcFrame fr = LcFrame.newInstance(session.lcFrame.m0FrameVersion, session.lcFrame.m1Domain, LcFrame.Type.Reply, session.lcFrame.m3MethodId, session.lcFrame.m4MethodSession, resultOfParcel, new byte[0]);
                        try {
                            lcSenterServerCore.send(clientFd, fr.toBytes());
                        } catch (IOException e) {
                            // A failed send is only printed, so the calling client gets no reply
                            // and its call ends in TimeoutException.
                            e.printStackTrace();
                        }
                    }
                }, lcFrame);
                // Only Base frames in the User domain are acted on; Frame-domain frames are
                // ignored, and so is any other combination.
                switch (lcFrame.m0FrameVersion) {
                    case Base:
                        switch (lcFrame.m1Domain) {
                            case Frame: {
                            }
                            break;
                            case User:
                                switch (lcFrame.m2Type) {

                                    case Cmd:
                                        //在线程池中加入一个任务，用于本地化函数调用
                                        if (LpcSenterLcServerConcreate.this.lpcSenterLcServerListener != null) {
                                            // onCall runs on the cached pool, so this callback
                                            // returns without waiting for the listener, and
                                            // several commands can run at once.
                                            executors.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Parcel parameter = Parcel.obtain();
                                                    try {
                                                        // parse has already unwrapped m5Parameter, so the
                                                        // listener sees the same bytes the caller passed to
                                                        // call.
                                                        byte[] resultInParcelMarshall = LpcSenterLcServerConcreate.this.lpcSenterLcServerListener.onCall(clientFd, lcFrame.m3MethodId, lcFrame.m5Parameter);

                                                        session.reply(resultInParcelMarshall);
                                                    } catch (Exception e) {
                                                        if (SenterLog.allow())
                                                            e.printStackTrace();
                                                        // An exception from onCall, or any non-IO exception
                                                        // from building or sending the reply, is sent back
                                                        // in marshalled form instead.
                                                        session.reply(e);
                                                    }
                                                    parameter.recycle();

                                                }
                                            });

                                        } else
                                            (new Exception()).printStackTrace();
                                        break;

                                    // Reply frames complete a pending call. The lock is the same
                                    // one call takes to register and remove queues, so this lookup
                                    // never sees a half-built entry.
                                    case Reply: synchronized (clientsMethodSessionResponseHashMap) {
                                        HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> methodIdAndMethodSessionResponseHashMap = clientsMethodSessionResponseHashMap.get(clientFd);
                                        if (methodIdAndMethodSessionResponseHashMap == null) {
                                            // This break leaves the synchronized block and the
                                            // switch case. A reply with no registered queue for
                                            // its client, method or session is dropped, for
                                            // example when it arrives after the caller timed out
                                            // and removed its queue.
                                            break;
                                        }
                                        HashMap<Long, ArrayBlockingQueue<byte[]>> methodSessionResponseHashMap = methodIdAndMethodSessionResponseHashMap.get(lcFrame.m3MethodId);
                                        if (methodSessionResponseHashMap == null) {
                                            break;
                                        }

                                        ArrayBlockingQueue<byte[]> responseBlockingQueue = methodSessionResponseHashMap.get(lcFrame.m4MethodSession);
                                        if (responseBlockingQueue == null) {
                                            break;
                                        }


                                        // add, unlike offer, throws IllegalStateException once
                                        // this session's queue already holds 100 undelivered
                                        // replies.
                                        responseBlockingQueue.add(lcFrame.m5Parameter);

                                    }
                                    break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

            }


            @Override
            public void onNewClientAccepted(int fd) {
                // The listener is never null here, so accept events reach it unconditionally.
                LpcSenterLcServerConcreate.this.lpcSenterLcServerListener.onNewClientAccepted(fd);
            }


            @Override
            public void onClientLeaving(int fd) {
                LpcSenterLcServerConcreate.this.lpcSenterLcServerListener.onClientLeaving(fd);
            }

            @Override
            public void onAcceptingError(Exception e) {
                // Accept failures are only printed; the listener gets no event for them.
                e.printStackTrace();
            }
        };

        /**
         * 调用会话序号
         */
        private final AtomicLong methodSession = new AtomicLong();
        /**
         * Maps clientFd to methodId to session to queue. Entries are created by getResponses and
         * removed by removeResponses, and every access locks this map. Removal drops only the
         * session entry, so inner maps for past clients and methods stay in place, empty.
         */
        private final HashMap<Integer, HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>>> clientsMethodSessionResponseHashMap = new HashMap<>();

        /**
         * @param domainSocketAddress       连接（监听）地址
         */
        public LpcSenterLcServerConcreate(String domainSocketAddress, LpcSenterLcServerListener lpcSenterLcServerListener) {
            super(domainSocketAddress, lpcSenterLcServerListener);
            this.lpcSenterLcServerListener = lpcSenterLcServerListener;
            this.lcSenterServerCore = LcSenterServerCore.newInstance(domainSocketAddress, statesCallBack);
        }

        @Override
        public synchronized void init() throws IOException {
            // A core that reports it cannot be reinitialised makes init throw
            // IllegalStateException, and nothing else changes.
            if (!this.lcSenterServerCore.reinitializable()) throw new IllegalStateException();
            // The pool is replaced before the core starts, so a Cmd arriving right after init
            // finds a live pool to submit to.
            if (executors.isShutdown()) executors = Executors.newCachedThreadPool();
            this.lcSenterServerCore.init();
        }

        @Override
        public byte[] call(int clientFd, int methodId, byte[] parameter, int timeOut) throws IOException, InterruptedException, TimeoutException, RemoteException {
            // Checks only the pool: after uninit has shut it, call throws IllegalStateException
            // before touching the map or the core.
            if (LpcSenterLcServerConcreate.this.executors.isShutdown())
                throw new IllegalStateException();

            long methodSession;
            Parcel parcel = Parcel.obtain();
            ArrayBlockingQueue<byte[]> responseOfCallBlockingQueue;

            // incrementAndGet gives 1 for this server's first call and a new number for each later
            // one, shared across all clients and methods, so two calls to one method on one client
            // never share a queue.
            methodSession = LpcSenterLcServerConcreate.this.methodSession.incrementAndGet();
            // The queue is registered before the frame is sent because the Reply branch drops
            // replies that have no queue. A reply that arrived before registration would be lost,
            // and the call would time out.
            try {

                /*
                 * 取注册返回信息队列 以接收返回信息
                 */
                synchronized (clientsMethodSessionResponseHashMap) { responseOfCallBlockingQueue = getResponses(clientFd, methodId, methodSession); }

                // The parameter is wrapped in a Parcel byte array by toBytes; additional data is
                // sent empty.
                LcFrame lcFrame = LcFrame.newInstance(LcFrame.FrameVersion.Base, LcFrame.Domain.User, LcFrame.Type.Cmd, methodId, methodSession, parameter, new byte[0]);

                //发起调用
                try {
                    lcSenterServerCore.send(clientFd, lcFrame.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The IOException propagates after printing, and the finally block still
                    // removes the queue.
                    throw e;
                }


                //等待结果，并从解包裹出返回值
                byte[] resultInParcel = responseOfCallBlockingQueue.poll(timeOut, TimeUnit.MILLISECONDS);

                // poll returns null when timeOut milliseconds pass with no reply, and a timeOut of
                // zero or less gives up at once unless a reply is already queued. Example: with
                // timeOut 500 and a client onCall taking 800 ms, this throws TimeoutException; the
                // later reply is dropped because finally has removed the queue.
                if (resultInParcel == null) {
                    throw new TimeoutException();
                }


                // The payload is the Parcel that Session built on the other side: an exception
                // header followed by the result byte array.
                parcel.unmarshall(resultInParcel, 0, resultInParcel.length);
                parcel.setDataPosition(0);

                try {
                    // readException throws whatever marshallException wrote. It is rethrown as
                    // RemoteException, and for the five types marshallException rebuilds, its
                    // message is the remote stack trace text.
                    parcel.readException();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RemoteException(e.getMessage());
                }
                byte[] result = parcel.createByteArray();
                // A null written by the remote side comes back as null; otherwise a copy is
                // returned.
                return result == null ? null : result.clone();

            } finally {
                // finally runs on success, on timeout and on every exception, so each session's
                // queue is removed and the Parcel recycled.
                parcel.recycle();

                /*
                 * 移除返回信息队列
                 */
                synchronized (clientsMethodSessionResponseHashMap) { removeResponses(clientFd, methodId, methodSession); }
            }
        }

        /**
         * Returns the queue for this call and creates any missing level on the way; the caller
         * must hold the map's lock. The capacity of 100 bounds how many replies can wait for one
         * session.
         */
        private ArrayBlockingQueue<byte[]> getResponses(int clientFd, int methodId, long methodSession) {
            HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> methodIdAndMethodSessionResponseHashMap = clientsMethodSessionResponseHashMap.get(clientFd);
            if (methodIdAndMethodSessionResponseHashMap == null) {
                methodIdAndMethodSessionResponseHashMap = new HashMap<>();
                clientsMethodSessionResponseHashMap.put(clientFd, methodIdAndMethodSessionResponseHashMap);
            }
            HashMap<Long, ArrayBlockingQueue<byte[]>> methodSessionResponseHashMap = methodIdAndMethodSessionResponseHashMap.get(methodId);
            if (methodSessionResponseHashMap == null) {
                methodSessionResponseHashMap = new HashMap<>();
                methodIdAndMethodSessionResponseHashMap.put(methodId, methodSessionResponseHashMap);
            }

            ArrayBlockingQueue<byte[]> rt = methodSessionResponseHashMap.get(methodSession);
            if (rt == null) {
                rt = new ArrayBlockingQueue<>(100);
                methodSessionResponseHashMap.put(methodSession, rt);
            }
            return rt;
        }

        /**
         * Removes only the innermost session entry and returns its queue, or null when the client
         * or method level is absent; the caller holds the map's lock.
         */
        private ArrayBlockingQueue<byte[]> removeResponses(int clientFd, int methodId, long methodSession) {
            HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> methodIdAndMethodSessionResponseHashMap = clientsMethodSessionResponseHashMap.get(clientFd);
            if (methodIdAndMethodSessionResponseHashMap == null) {
                return null;
            }
            HashMap<Long, ArrayBlockingQueue<byte[]>> methodSessionResponseHashMap = methodIdAndMethodSessionResponseHashMap.get(methodId);
            if (methodSessionResponseHashMap == null) {
                return null;
            }

            ArrayBlockingQueue<byte[]> rt = methodSessionResponseHashMap.get(methodSession);
            methodSessionResponseHashMap.remove(methodSession);
            return rt;
        }


        /**
         * 终止并退出 监听
         */
        @Override
        public synchronized void uninit() {
            // shutdownNow interrupts running onCall tasks, and until init runs again call throws
            // IllegalStateException. The wait is up to 1,000,000 ms, about 16.7 minutes, before
            // the core is torn down. An interrupt during the wait is kept on the thread's status.
            executors.shutdownNow();
            try {
                executors.awaitTermination(1000000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                if (SenterLog.allow()) e.printStackTrace();
                // Restores the interrupt flag so callers further up can still see it; the core is
                // torn down either way.
                Thread.currentThread().interrupt();
            }
            // The core is uninitialised only after the pool wait, so onCall tasks that finish
            // during the wait can still send their replies through it.
            lcSenterServerCore.uninit();
        }

        @Override
        public int[] getClients() {

            // Delegates to the core; the fds returned are the keys used by call and by the reply
            // map.
            return lcSenterServerCore.getClients();
        }

        @Override
        public boolean reinitializable() {
            return this.lcSenterServerCore.reinitializable();
        }

        @Override
        public boolean isListening() {
            return this.lcSenterServerCore.isRunning();
        }
    }// end of class LpcSenterLcServerConcreate


    /**
     * Client side: the same call and dispatch flow as the server, over a single connection, so
     * pending replies are keyed only by method id and session number.
     */
    final static class LpcSenterLcClientConcreate extends LpcSenterLcClient {
        final static LcFrame.FrameVersion currentFrameVersion = LcFrame.FrameVersion.Base;

        /**
         * volatile because attach replaces the pool under the object lock, while call and the
         * receive callback read it without that lock.
         */
        private volatile ExecutorService executors = Executors.newCachedThreadPool();
        private final LpcSenterLcClientListener lpcSenterLcClientListener;

        /**
         * Session numbers start at 1 and are shared by every method this client calls.
         */
        private final AtomicLong methodSession = new AtomicLong();
        /**
         * Maps methodId to session to queue. Every access locks this map, and removal keeps the
         * per-method maps in place.
         */
        private final HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> responsesHashMap = new HashMap<>();
        /**
         * One Replyer answers every incoming Cmd because the client has a single connection. A
         * failed send is only printed, and the server's call then times out.
         */
        private final Replyer replyer = new Replyer() {
            @Override
            void reply(Session session, byte[] resultOfParcel) {
                LcFrame fr = LcFrame.newInstance(session.lcFrame.m0FrameVersion, session.lcFrame.m1Domain, LcFrame.Type.Reply, session.lcFrame.m3MethodId, session.lcFrame.m4MethodSession, resultOfParcel, new byte[0]);
                try {
                    lcSenterClientCore.send(fr.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        private final LcClientBase.StatesCallBack statesCallBack = new LcClientBase.StatesCallBack() {
            @Override
            public void onNewDataReceived(byte[] frameBytes) {
                // A malformed or short frame makes parse throw, which ends this callback before
                // dispatch.
                final LcFrame lcFrame = LcFrame.parse(frameBytes);
                final Session session = new Session(replyer, lcFrame);
                // As on the server, only Base User frames are handled; Frame-domain frames are
                // ignored.
                switch (lcFrame.m0FrameVersion) {
                    case Base:
                        switch (lcFrame.m1Domain) {
                            case Frame: {
                            }
                            break;
                            case User:
                                switch (lcFrame.m2Type) {

                                    case Cmd:
                                        //在线程池中增加一个任务，用于本地化函数调用
                                        if (LpcSenterLcClientConcreate.this.lpcSenterLcClientListener != null) {
                                            // onCall runs on the pool, so this callback returns
                                            // without waiting and several server commands can run
                                            // at once.
                                            executors.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Parcel parameter = Parcel.obtain();
                                                    try {
                                                        byte[] resultInParcelMarshall = LpcSenterLcClientConcreate.this.lpcSenterLcClientListener.onCall(lcFrame.m3MethodId, lcFrame.m5Parameter);

                                                        session.reply(resultInParcelMarshall);
                                                    } catch (Exception e) {
                                                        if (SenterLog.allow())
                                                            e.printStackTrace();
                                                        // The exception goes back in Parcel exception form,
                                                        // so the server's call throws RemoteException.
                                                        session.reply(e);
                                                    }
                                                    parameter.recycle();
                                                }
                                            });

                                        } else
                                            (new Exception()).printStackTrace();
                                        break;
                                    // Two-level lookup under the same lock call uses; a reply with
                                    // no registered queue, for example one arriving after a
                                    // timeout, is dropped.
                                    case Reply: synchronized (responsesHashMap) {
                                        HashMap<Long, ArrayBlockingQueue<byte[]>> methodIdAndMethodSessionResponseHashMap = responsesHashMap.get(lcFrame.m3MethodId);
                                        if (methodIdAndMethodSessionResponseHashMap == null) {
                                            break;
                                        }
                                        ArrayBlockingQueue<byte[]> responseBlockingQueue = methodIdAndMethodSessionResponseHashMap.get(lcFrame.m4MethodSession);
                                        if (responseBlockingQueue == null) {
                                            break;
                                        }


                                        // Throws IllegalStateException once 100 replies are
                                        // already waiting for this session.
                                        responseBlockingQueue.add(lcFrame.m5Parameter);

                                    }
                                    break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onExceptionOccured(Exception e) {
                // Any exception the core reports is passed to the listener as a disconnect,
                // without the exception itself. The null check always passes because the
                // constructor rejects a null listener.
                if (LpcSenterLcClientConcreate.this.lpcSenterLcClientListener != null)
                    LpcSenterLcClientConcreate.this.lpcSenterLcClientListener.onDisconnected();
            }
        };
        private final LcSenterClientCore lcSenterClientCore;

        public LpcSenterLcClientConcreate(String domainSocketAddress, LpcSenterLcClientListener lpcSenterLcClientListener) {
            super(domainSocketAddress, lpcSenterLcClientListener);
            this.lpcSenterLcClientListener = lpcSenterLcClientListener;
            // The core gets statesCallBack, which is already built here because field initialisers
            // run before this constructor body.
            lcSenterClientCore = LcSenterClientCore.newInstance(domainSocketAddress, statesCallBack);
        }


        @Override
        public boolean detectServer() {

            return lcSenterClientCore.detectServer();
        }


        @Override
        public synchronized boolean attach() {
            // Throws IllegalStateException when the core cannot be reinitialised. The pool is
            // replaced before connecting, so commands arriving right after the connection opens
            // can be submitted.
            if (!lcSenterClientCore.reinitializable()) throw new IllegalStateException();
            if (executors.isShutdown()) executors = Executors.newCachedThreadPool();
            try {
                lcSenterClientCore.init();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        public synchronized boolean isAttached() {
            return lcSenterClientCore.isConnected();
        }

        @Override
        public byte[] call(int methodId, byte[] parameter, int timeOut) throws IOException, InterruptedException, TimeoutException, RemoteException {

            // Checks only the pool, so after disAttach call throws IllegalStateException without
            // sending anything.
            if (LpcSenterLcClientConcreate.this.executors.isShutdown()) throw new IllegalStateException();

            long methodSession;
            Parcel parcel = Parcel.obtain();
            ArrayBlockingQueue<byte[]> responseOfCallBlockingQueue;

            // The session number is drawn before the queue is registered, and the queue is
            // registered before sending, because replies with no queue are dropped.
            methodSession = LpcSenterLcClientConcreate.this.methodSession.incrementAndGet();
            try {

                /*
                 * 取注册返回信息队列 以接收返回信息
                 */
                synchronized (responsesHashMap) { responseOfCallBlockingQueue = getResponses(methodId, methodSession); }

                LcFrame lcFrame = LcFrame.newInstance(LcFrame.FrameVersion.Base, LcFrame.Domain.User, LcFrame.Type.Cmd, methodId, methodSession, parameter, new byte[0]);

                //发起调用
                try {
                    // An IOException is printed and rethrown; finally still removes the queue.
                    lcSenterClientCore.send(lcFrame.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }


                //等待结果，并从解包裹出返回值
                byte[] resultInParcel = responseOfCallBlockingQueue.poll(timeOut, TimeUnit.MILLISECONDS);

                // poll returns null when timeOut milliseconds pass with no reply; a timeOut of
                // zero or less returns at once unless a reply is already queued.
                if (resultInParcel == null) {
                    throw new TimeoutException();
                }

                parcel.unmarshall(resultInParcel, 0, resultInParcel.length);
                parcel.setDataPosition(0);

                try {
                    // A remote failure is rebuilt by readException and reported as RemoteException
                    // carrying its message.
                    parcel.readException();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RemoteException(e.getMessage());
                }
                byte[] result = parcel.createByteArray();
                // Null comes back as null; otherwise a copy of the result is returned.
                return result == null ? null : result.clone();
            } finally {
                parcel.recycle();
                // Runs on every exit path, so a late reply for this session finds no queue and is
                // dropped.
                synchronized (responsesHashMap) { removeResponses(methodId, methodSession); }
            }
        }

        /**
         * Creates missing levels on the way; the caller holds the map's lock. The capacity of 100
         * bounds the waiting replies for one session.
         */
        private ArrayBlockingQueue<byte[]> getResponses(int methodId, long methodSession) {

            HashMap<Long, ArrayBlockingQueue<byte[]>> methodSessionResponseHashMap = responsesHashMap.get(methodId);
            if (methodSessionResponseHashMap == null) {
                methodSessionResponseHashMap = new HashMap<>();
                responsesHashMap.put(methodId, methodSessionResponseHashMap);
            }

            ArrayBlockingQueue<byte[]> rt = methodSessionResponseHashMap.get(methodSession);
            if (rt == null) {
                rt = new ArrayBlockingQueue<>(100);
                methodSessionResponseHashMap.put(methodSession, rt);
            }
            return rt;
        }

        /**
         * Removes only the session entry and returns its queue, or null when the method has no
         * map; the caller holds the lock.
         */
        private ArrayBlockingQueue<byte[]> removeResponses(int methodId, long methodSession) {

            HashMap<Long, ArrayBlockingQueue<byte[]>> methodSessionResponseHashMap = responsesHashMap.get(methodId);
            if (methodSessionResponseHashMap == null) {
                return null;
            }
            ArrayBlockingQueue<byte[]> rt = methodSessionResponseHashMap.get(methodSession);
            methodSessionResponseHashMap.remove(methodSession);
            return rt;

        }

        /**
         * 接口资源释放
         */
        @Override
        public synchronized void disAttach() {
            // shutdown, unlike the server's shutdownNow, lets running onCall tasks finish.
            // Until attach runs again, call throws IllegalStateException, and submitting a new command task
            // throws RejectedExecutionException.
            executors.shutdown();
            try {
                // Waits up to 1,000,000 ms for running onCall tasks. An interrupt during the wait
                // is restored on the thread, and the core is still uninitialised.
                executors.awaitTermination(1000000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                if (SenterLog.allow()) e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            // Comes after the wait, so tasks that finish during it can still send their replies.
            lcSenterClientCore.uninit();
        }

        @Override
        public boolean reinitializable() {
            return this.lcSenterClientCore.reinitializable();
        }

    }//end of class LpcSenterLcClientConcreate


    /**
     * Wire frame. The 28-byte header holds the version, domain and type ordinals and the method id
     * at 4 bytes each, then the 8-byte session number and the 4-byte parameter length. The
     * Parcel-wrapped parameter follows, and then any additional data up to the end.
     */
    static final class LcFrame {
        /**
         * Ordinals go on the wire, so reordering or inserting constants in these enums changes
         * what frames mean to a peer built with the old order. parse rejects ordinals outside the
         * enum.
         */
        public enum FrameVersion {
            Base
        }

        public enum Domain {
            Frame,
            User,
        }

        /**
         * Example: Reply has ordinal 1, so the third header field of a Reply frame holds 1.
         */
        public enum Type {
            Cmd,
            Reply
        }

        /**
         * 帧版本
         */
        final FrameVersion m0FrameVersion;
        final Domain m1Domain;
        final Type m2Type;
        /**
         * Chosen by the caller and copied unchanged from the Cmd into its Reply.
         */
        final int m3MethodId;
        /*区分同一方法的不同调用*/
        final long m4MethodSession;
        /**
         * Holds the unwrapped parameter and may be null. toBytes wraps it in a Parcel byte array
         * and parse removes that wrapping, so the bytes given to newInstance come back equal after
         * a round trip.
         */
        final byte[] m5Parameter;
        /**
         * Bytes after the parameter up to the end of the frame; every frame built in this class
         * gets an empty array.
         */
        final byte[] m6AdditionalData;


        /**
         * Stores the given arrays without copying them.
         */
        LcFrame(FrameVersion m0FrameVersion, Domain m1Domain, Type m2Type, int m3MethodId, long m4MethodSession, byte[] m5Parameter, byte[] m6AdditionalData) {
            this.m0FrameVersion = m0FrameVersion;
            this.m1Domain = m1Domain;
            this.m2Type = m2Type;
            this.m3MethodId = m3MethodId;
            this.m4MethodSession = m4MethodSession;
            this.m5Parameter = m5Parameter;
            this.m6AdditionalData = m6AdditionalData;
        }

        static public final LcFrame parse(byte[] frameBytes) {
            if (frameBytes == null) throw new IllegalArgumentException();
            // 28 is four 4-byte ints plus one 8-byte session and the 4-byte parameter length;
            // anything shorter cannot hold a header.
            if (frameBytes.length < (4 * 4 + 8 + 4)) throw new IllegalArgumentException();

            // Fields are read at fixed offsets 0, 4, 8, 12, 16 and 24, in the order toBytes writes
            // them.
            int m0FrameVersionOrd = BytesTools.intOfAsH2L(BytesTools.subBytesOf(frameBytes, 0, 4));
            int m1DomainOrd = BytesTools.intOfAsH2L(BytesTools.subBytesOf(frameBytes, 4, 8));
            int m2TypeOrd = BytesTools.intOfAsH2L(BytesTools.subBytesOf(frameBytes, 8, 12));
            int m3MethodId = BytesTools.intOfAsH2L(BytesTools.subBytesOf(frameBytes, 12, 16));
            long m4MethodSession = BytesTools.longOfAsH2L(BytesTools.subBytesOf(frameBytes, 16, 24));
            int m5ParameterLen = BytesTools.intOfAsH2L(BytesTools.subBytesOf(frameBytes, 24, 28));

            if (m0FrameVersionOrd < 0 || m0FrameVersionOrd >= FrameVersion.values().length)
                throw new IllegalArgumentException();
            if (m1DomainOrd < 0 || m1DomainOrd >= Domain.values().length)
                throw new IllegalArgumentException();
            if (m2TypeOrd < 0 || m2TypeOrd >= Type.values().length)
                throw new IllegalArgumentException();
            // The length must fit within the bytes after the header. Example: a 40-byte frame
            // leaves 12 bytes, so lengths 0 to 12 are accepted and the last 12 minus length bytes
            // become additional data, while 13 throws IllegalArgumentException.
            if (m5ParameterLen < 0 || m5ParameterLen > frameBytes.length - (4 * 4 + 8 + 4))
                throw new IllegalArgumentException();

            byte[] m5Parameter;
            m5Parameter = BytesTools.subBytesOf(frameBytes, 28, 28 + m5ParameterLen);

            // toBytes wrote the parameter as a Parcel byte array, and reading it back removes that
            // wrapping. A null array written by the sender reads back as null.
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(m5Parameter, 0, m5Parameter.length);
            parcel.setDataPosition(0);
            m5Parameter = parcel.createByteArray();
            m5Parameter = m5Parameter == null ? null : m5Parameter.clone();
            parcel.recycle();
            // Ends at the frame's end, so trailing bytes after the parameter are kept as
            // additional data, never rejected.
            byte[] m6AdditionalData = BytesTools.subBytesOf(frameBytes, 28 + m5ParameterLen, frameBytes.length);

            // The values() lookups cannot go out of bounds, because each ordinal was range-checked
            // above.
            return new LcFrame(FrameVersion.values()[m0FrameVersionOrd], Domain.values()[m1DomainOrd], Type.values()[m2TypeOrd], m3MethodId,
                    m4MethodSession, m5Parameter, m6AdditionalData);
        }

        static public final LcFrame newInstance(FrameVersion m0FrameVersion, Domain m1Domain, Type m2Type, int m3MethodId,
                                                long m4MethodSession, byte[] m5Parameter, byte[] m6AdditionalData) {
            return new LcFrame(m0FrameVersion, m1Domain, m2Type, m3MethodId, m4MethodSession, m5Parameter, m6AdditionalData);
        }

        /**
         * The parameter is wrapped with Parcel.writeByteArray, so the length field counts the
         * marshalled Parcel bytes, not the raw parameter. Example: a Reply with session 5 has
         * header fields 0, 1, 1, methodId, 5, L, where L is the Parcel's size, and the frame is 28
         * + L bytes plus the additional data.
         */
        public byte[] toBytes() {
            Parcel parcelForQueryParameter = Parcel.obtain();
            byte[] m5ParameterInParcel;
            try {
                parcelForQueryParameter.writeByteArray(this.m5Parameter);
                m5ParameterInParcel = parcelForQueryParameter.marshall();
            } finally {
                // Recycled in finally, so the Parcel is returned even when marshalling throws.
                parcelForQueryParameter.recycle();
            }


            return BytesTools.newBytesBuilder()
                    .append(BytesTools.bytesOfLongAsH2L(this.m0FrameVersion.ordinal(), 4))
                    .append(BytesTools.bytesOfLongAsH2L(this.m1Domain.ordinal(), 4))
                    .append(BytesTools.bytesOfLongAsH2L(this.m2Type.ordinal(), 4))
                    .append(BytesTools.bytesOfLongAsH2L(this.m3MethodId, 4))
                    .append(BytesTools.bytesOfLongAsH2L(this.m4MethodSession, 8))
                    .append(BytesTools.bytesOfLongAsH2L(m5ParameterInParcel.length, 4))
                    .append(m5ParameterInParcel)
                    .append(this.m6AdditionalData).toByteArray();
        }


    }// end of class LcFrame

    /**
     * Sends an already-marshalled result for a Session back to its peer. The server creates one
     * for each incoming frame to capture the client fd, while the client shares a single one.
     */
    private static abstract class Replyer {
        /**
         * 发送回复，发送时的异常在内部处理
         */
        abstract void reply(Session session, byte[] returnOfMarshall);
    }


    /**
     * 客户端调用服务或服务调用客户端时的会话，即为一次调用
     */
    final static class Session {
        /**
         * Sends the marshalled bytes; Session itself never touches the connection.
         */
        private final Replyer replyer;

        public Session(Replyer replyer, LcFrame lcFrame) {
            this.replyer = replyer;
            this.lcFrame = lcFrame;
        }

        /**
         * The Cmd being answered; its version, domain, method id and session number are copied
         * into the Reply.
         */
        private final LcFrame lcFrame;

        public LcFrame lcFrame() {
            return this.lcFrame;
        }

        /**
         * 回复调用结果
         */
        public void reply(byte[] result) {

            // The Parcel holds an empty exception header and then the result array. On the calling
            // side, readException passes over the header and createByteArray reads the result.
            byte[] resultInParcelMarshall = null;
            Parcel resultInParcel = Parcel.obtain();
            try {
                resultInParcel.writeNoException();
                resultInParcel.writeByteArray(result);
                resultInParcelMarshall = resultInParcel.marshall();
            } finally {
                resultInParcel.recycle();
            }


            // Called after recycling, since only the marshalled bytes are needed from here on.
            this.replyer.reply(this, resultInParcelMarshall);
        }

        public void reply(Exception e) {
            // Sends e in Parcel exception form, so the caller's readException rethrows it and call
            // turns it into RemoteException.
            this.replyer.reply(this, marshallException(e));
        }

        /**
         * The five listed types, including their subclasses, are rebuilt as the base type with the
         * sender's stack trace text as the message, so the caller's RemoteException message
         * carries the remote trace. Any other exception is written as it is.
         */
        public byte[] marshallException(Exception e) {
            /**转换异常*/

            if (e == null) {
                // A null exception throws IllegalArgumentException before anything is sent.
                throw new IllegalArgumentException();
            }
            String stackTrace = stackTraceOf(e);
            /*根据原有异常创建新异常*/
            if (e instanceof SecurityException) {
                e = new SecurityException(stackTrace);
            } else if (e instanceof BadParcelableException) {
                e = new BadParcelableException(stackTrace);
            } else if (e instanceof IllegalArgumentException) {
                e = new IllegalArgumentException(stackTrace);
            } else if (e instanceof NullPointerException) {
                e = new NullPointerException(stackTrace);
            } else if (e instanceof IllegalStateException) {
                e = new IllegalStateException(stackTrace);
            }

            Parcel resultInParcel = Parcel.obtain();
            try {
                resultInParcel.writeException(e);
                return resultInParcel.marshall();
            } catch (Exception e1) {
                if (SenterLog.allow())
                    SenterLog.w(TAG, "marshallException:获取返回序列时出错,重定义异常");
                return marshallIllegalStateException(stackTrace);
            } finally {
                resultInParcel.recycle();
            }
        }

        /**
         * Fallback used by marshallException. The string becomes the exception's message, and the
         * Parcel is recycled even when marshalling throws.
         */
        public byte[] marshallIllegalStateException(String strack) {
            Parcel resultInParcel;
            IllegalStateException e = new IllegalStateException(strack);
            resultInParcel = Parcel.obtain();
            try {
                resultInParcel.writeException(e);
                return resultInParcel.marshall();
            } finally {
                resultInParcel.recycle();
            }
        }

        /**
         * Prints the full trace, causes included, into memory and decodes it with the platform
         * default charset.
         */
        private String stackTraceOf(Exception e) {
            String rt;
            ByteArrayOutputStream bais = new ByteArrayOutputStream();

            PrintStream printStream = new PrintStream(bais);
            e.printStackTrace(printStream);
            // Closing flushes the PrintStream into the byte buffer before it is read.
            printStream.close();

            try {
                bais.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            rt = new String(bais.toByteArray());

            return rt;
        }
    }// end of class Session

}// end of class LpcSenterLcCs
