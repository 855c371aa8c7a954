package app.poker.game;

import app.tordedex.Hasher;
import app.core.AppHelper;
import app.util.Log2;
import net.ServerConnection;
import app.player.ConnectionListener;
import app.player.EventListener;
import app.player.Player;
import app.player.ServerListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NetworkHub {
    public static int selectedLevel;
    public static boolean closing;
    public static boolean dirty;
    public static long hostId;
    public static int roundCount;
    public static int retryCount;
    public static boolean loggedIn;
    public static boolean paused;
    public static int timeLeft;
    public static boolean inRoom;
    public static boolean inGame;
    public static boolean autoPlay;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static long lastPingTime;
    public static int channel;
    public static int pendingCount;
    public static int lastError;
    public static int lives;
    public static int score;

    public static PlayerStats selfStats = new PlayerStats();
    public static PlayerStats defaultStats = new PlayerStats();
    public static BucketTable entryBuckets = new BucketTable(8);
    public static HoldemGame game = null;

    public static boolean started = false;
    public static boolean isHost = false;
    public static boolean stopRequested = false;
    public static boolean closeRequested = false;
    public static String playerName = "";
    public static String playerToken = "";
    public static List<Integer> pendingIds = new ArrayList<>();
    public static int turnCount = 0;
    public static boolean resetRequested = false;
    public static int idleCount = 0;
    public static int tableSpeed = 0;
    public static int sequence = 0;
    public static int selectedAvatarIndex = 0;
    public static long localPlayerId = 0L;
    public static int localSeat = 255;

    public static LinkedList<AppHelper.TimedEntry> departedPlayers = new LinkedList<>();
    public static ServerListener serverListener = null;
    public static EventListener eventListener = null;
    public static ConnectionListener connectionListener = null;
    public static long statsInterval = 60000L;
    public static long sendTime = 0L;
    public static long tableStake = 0L;
    public static final Hashtable<Long, Player> entryTable = new Hashtable<>();
    public static final ServerConnection connection = new ServerConnection();

    public static boolean dispatching = false;
    public static boolean dispatchActive = false;
    public static boolean dispatchPaused = false;
    public static boolean ackPending = false;
    public static final Object ackLock = new Object();
    public static final LinkedList<String[]> priorityQueueHigh = new LinkedList<>();
    public static final LinkedList<String[]> priorityQueueMid = new LinkedList<>();
    public static final LinkedList<String[]> priorityQueueLow = new LinkedList<>();
    public static boolean holdMidQueue = false;
    public static Thread gTimerThread = null;
    public static long ackTimeout = 5000L;
    public static long lastAckTime = 0L;
    public static final LinkedList<String> pendingLines = new LinkedList<>();
    public static boolean muted = false;
    public static boolean hidden = false;
    public static String lastMessage = "";

    // Lobby settings (2001) and the joined table's (2014)
    public static int roomId;
    public static boolean noteLocked, passwordLocked, watchOnly, speedLocked, flagBit4, flagBit6, flagBit7, flagBit10;
    public static int minPoint, maxPoint, defaultBet, defaultSpeed, maxBet, seatLimit, lobbyTimeout;
    public static boolean manualBet, roomFlag, autoStart, autoFold;
    public static final List<Integer> betRates = new ArrayList<>();
    public static int sessionMode, sessionTimeout, blindLevel, blindIncrease, blindInterval, minBuyIn, maxBuyIn;
    public static long lastAutoJoinTime, autoJoinInterval = 10000L;
    public static boolean roundStarted, uiLocked, debugMode, fastMode, visible;
    public static int maxRounds, turnLimit = 15;
    public static long lastTick;

    public static void setSelfStats(Player p) {
        selfStats = (PlayerStats) p;
    }

    public static PlayerStats createSelf() {
        return new PlayerStats();
    }

    public static void stopDispatch() {
        while (dispatching) {
            dispatchActive = false;
            synchronized (connection) {
                connection.notify();
            }
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
                Log2.logException(e);
            }
        }
    }

    public static String buildStatusString() {
        return new StringBuilder(512)
                .append(selfStats.getSummary()).append('\u0001')
                .append(AppHelper.deviceIdentifier).append('\u0001')
                .append(AppHelper.deviceModel).append('\u0001')
                .append(AppHelper.osVersion).append('\u0001')
                .append(AppHelper.appVersion).append('\u0001')
                .append(AppHelper.userAgent).append('\u0001')
                .append(AppHelper.loginKey).append('\u0001')
                .append(AppHelper.versionCode)
                .toString();
    }

    public static void reset() {
        resetFlags();
        entryTable.clear();
        synchronized (entryTable) {
            departedPlayers.clear();
        }
    }

    public static void resetFlags() {
        localSeat = 255;
        paused = false;
        started = false;
        isHost = false;
        stopRequested = false;
        closeRequested = false;
        idleCount = 0;
        turnCount = 0;
    }

    public static void startThreads() {
        stopDispatch();
        synchronized (priorityQueueLow) {
            priorityQueueLow.clear();
        }
        synchronized (priorityQueueMid) {
            priorityQueueMid.clear();
        }
        synchronized (priorityQueueHigh) {
            priorityQueueHigh.clear();
        }
        connection.setCloseCode(3L);
        dispatchActive = true;
        Thread dispatchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                dispatching = true;
                while (dispatchActive) {
                    String msg;
                    synchronized (connection) {
                        while ((msg = connection.pollMessage()) == null) {
                            try {
                                connection.wait();
                            } catch (Exception e) {
                                Log2.logException(e);
                            }
                            if (!dispatchActive) break;
                        }
                    }
                    if (!dispatchActive) break;
                    while (dispatchPaused) {
                        try {
                            Thread.sleep(60L);
                        } catch (Exception e) {
                            Log2.logException(e);
                        }
                    }
                    if (msg == null) break;
                    // A message that fails to parse is dropped; the loop goes on with the next.
                    try {
                        // Route by instruction code: high codes go to the worker queues, the rest are handled here
                        String[] parts = msg.split("\u001f", -1);
                        int code = (int) ServerConnection.parseCode(parts[0]);
                        if (code >= 3501) {
                            synchronized (priorityQueueHigh) {
                                priorityQueueHigh.addLast(parts);
                                priorityQueueHigh.notify();
                            }
                        } else if (code >= 3001) {
                            synchronized (priorityQueueMid) {
                                priorityQueueMid.addLast(parts);
                                priorityQueueMid.notify();
                            }
                        } else if (code >= 2001) {
                            synchronized (priorityQueueLow) {
                                priorityQueueLow.addLast(parts);
                                priorityQueueLow.notify();
                            }
                        } else {
                            dispatchMessage(code, parts);
                        }
                    } catch (Exception e) {
                        Log2.logException(e);
                    }
                }
                dispatching = false;
            }
        }, "DispatchInstruction");
        dispatchThread.setPriority(6);
        dispatchThread.setDaemon(true);
        dispatchThread.start();

        if (gTimerThread == null) {
            gTimerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        purgeExpiredEntries();
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            Log2.logException(e);
                        }
                    }
                }
            }, "GTimer");
            gTimerThread.setDaemon(true);
            gTimerThread.start();
        }
    }

    public static void purgeExpiredEntries() {
        synchronized (entryTable) {
            Iterator<AppHelper.TimedEntry> it = departedPlayers.iterator();
            while (it.hasNext()) {
                if (System.currentTimeMillis() - it.next().duration >= 300000L) {
                    it.remove();
                }
            }
        }
    }

    public static Player createPlayerEntry() {
        return new Player();
    }

    public static Player findEntry(long playerId) {
        synchronized (entryTable) {
            if (playerId != localPlayerId) {
                if (entryTable.containsKey(playerId)) {
                    return entryTable.get(playerId);
                }
                Player result = defaultStats;
                synchronized (entryTable) {
                    for (AppHelper.TimedEntry entry : departedPlayers) {
                        if (entry.startTime == playerId) {
                            result = (Player) entry.payload;
                            break;
                        }
                    }
                }
                return result;
            }
            return selfStats;
        }
    }

    public static void flushAcks() {
        synchronized (ackLock) {
            if (ackPending) {
                ackPending = false;
                connection.send(ServerConnection.getMessage(2L));
                lastAckTime = System.currentTimeMillis();
            }
        }
        if (System.currentTimeMillis() - lastAckTime >= ackTimeout) {
            connection.send(ServerConnection.getMessage(2L));
        }
    }

    public static void dispatchMessage(int code, String[] fields) {
        String[] inner;
        switch (code) {
            case 2:
                synchronized (ackLock) {
                    ackPending = true;
                }
                synchronized (priorityQueueLow) {
                    priorityQueueLow.notify();
                }
                synchronized (priorityQueueMid) {
                    priorityQueueMid.notify();
                }
                break;
            case 3:
                if (eventListener != null) {
                    eventListener.onConnectionLost();
                }
                dispatchActive = false;
                break;
            case 4:
                connection.setChallenge(Long.parseLong(fields[1]));
                connection.send(Hasher.hash(fields[1] + "SALT_PLACEHOLDER"));
                StringBuilder loginBuilder = new StringBuilder(1024);
                char delimiter;
                if (AppHelper.loginType == 0) {
                    loginBuilder.append(ServerConnection.getMessage(1002L));
                    delimiter = '\u001f';
                } else {
                    loginBuilder.append(ServerConnection.getMessage(1018L)).append('\u001f');
                    loginBuilder.append(AppHelper.loginType);
                    delimiter = '\u0002';
                }
                loginBuilder.append(delimiter).append("9").append('\u0002');
                loginBuilder.append("APP_ID_PLACEHOLDER").append('\u0002');
                loginBuilder.append(selfStats.getPlayerId()).append('\u0002');
                loginBuilder.append(AppHelper.loginKey).append('\u0002');
                loginBuilder.append(32).append('\u0002');
                loginBuilder.append(buildStatusString());
                connection.send(loginBuilder.toString());
                reset();
                break;
            case 1004:
                if (serverListener != null) {
                    serverListener.dismissProgress();
                }
                inner = fields[1].split("\u0003", -1);
                int subCode = Integer.parseInt(inner[0]);
                if (subCode == 11000) {
                    localPlayerId = Long.parseLong(inner[1]);
                    AppHelper.featureBits = Long.parseLong(inner[2]);
                    int count = inner.length;
                    for (int i = 4; i < count; i++) {
                        String[] attrs = inner[i].split("\u0002", -1);
                        long playerId = Long.parseLong(attrs[0]);
                        Player newPlayer = (playerId == localPlayerId) ? createSelf() : createPlayerEntry();
                        newPlayer.id = playerId;
                        newPlayer.type = Integer.parseInt(attrs[1]);
                        newPlayer.status = Integer.parseInt(attrs[2]);
                        newPlayer.rank = Integer.parseInt(attrs[3]);
                        Integer.parseInt(attrs[4]);
                        newPlayer.balance = Long.parseLong(attrs[5]);
                        newPlayer.avatar = AppHelper.pickRandomValue((int) Long.parseLong(attrs[6]));
                        Long.parseLong(attrs[7]);
                        String[] strings = attrs[8].split("\u0001", -1);
                        newPlayer.name = strings[0];
                        newPlayer.title = strings[1];
                        storeEntry(playerId, newPlayer);
                        if (playerId == localPlayerId) {
                            newPlayer.balance = selfStats.balance;
                            setSelfStats(newPlayer);
                        }
                    }
                    if (selfStats.rank < 0) {
                        selfStats.rank = 0;
                    }
                    if (selfStats.rank >= 21) {
                        selfStats.rank = 20;
                    }
                    String levelImage = String.format(Locale.TAIWAN, "level%d.png", selfStats.getLevel());
                    AppHelper.loadingBitmap = AppHelper.menuImages.loadBitmap(levelImage, AppHelper.decodeOptions);
                    if (serverListener != null) {
                        serverListener.openLobby();
                    }
                } else {
                    AppHelper.loginError = subCode;
                    if (serverListener != null) {
                        serverListener.resetLoginState();
                        serverListener.scheduleErrorDialog();
                    }
                }
                break;
            case 1005:
                if (serverListener != null) {
                    serverListener.dismissProgress();
                }
                if (eventListener != null) {
                    eventListener.onConnectionLost();
                }
                AppHelper.loginError = Integer.parseInt(fields[1]);
                if (serverListener != null) {
                    serverListener.scheduleErrorDialog();
                }
                break;
            case 1006:
                inner = fields[1].split("\u0003", -1);
                String[] attrs = inner[1].split("\u0002", -1);
                long playerId = Long.parseLong(attrs[0]);
                if (playerId != localPlayerId) {
                    Player newPlayer = createPlayerEntry();
                    newPlayer.id = playerId;
                    newPlayer.type = Integer.parseInt(attrs[1]);
                    newPlayer.status = Integer.parseInt(attrs[2]);
                    newPlayer.rank = Integer.parseInt(attrs[3]);
                    Integer.parseInt(attrs[4]);
                    newPlayer.balance = Long.parseLong(attrs[5]);
                    newPlayer.avatar = AppHelper.pickRandomValue((int) Long.parseLong(attrs[6]));
                    Long.parseLong(attrs[7]);
                    String[] strings = attrs[8].split("\u0001", -1);
                    newPlayer.name = strings[0];
                    newPlayer.title = strings[1];
                    storeEntry(playerId, newPlayer);
                    synchronized (entryTable) {
                        for (AppHelper.TimedEntry entry : departedPlayers) {
                            if (entry.startTime == playerId) {
                                departedPlayers.remove(entry);
                                break;
                            }
                        }
                    }
                }
                break;
            case 1007:
                playerId = Long.parseLong(fields[1]);
                if (playerId != localPlayerId) {
                    synchronized (entryTable) {
                        Player removed = entryTable.get(playerId);
                        if (removed != null)
                            departedPlayers.addLast(new AppHelper.TimedEntry(playerId, removed, System.currentTimeMillis()));
                        entryTable.remove(playerId);
                    }
                }
                break;
            case 1008:
                inner = fields[1].split("\u0001", -1);
                playerId = Long.parseLong(inner[0]);
                Player p = findEntry(playerId);
                p.balance = Long.parseLong(inner[1]);
                break;
            case 1009:
            case 1010:
                Long.parseLong(fields[1]);
                break;
            case 1011:
                String[] msgFields = fields[1].split("\u0002", -1);
                AppHelper.Notice message = new AppHelper.Notice();
                message.type = Integer.parseInt(msgFields[0]);
                String[] msgParts = msgFields[5].split("\u0001", -1);
                message.title = msgParts[0];
                message.content = msgParts[1];
                if (connectionListener != null) {
                    connectionListener.queueEvent(message);
                }
                break;
            case 1014:
                String[] avatarFields = fields[1].split("\u0001", -1);
                playerId = Long.parseLong(avatarFields[0]);
                Player avatarOwner = findEntry(playerId);
                avatarOwner.avatar = Long.parseLong(avatarFields[1]);
                break;
            case 1016:
                if (connectionListener != null) {
                    connectionListener.onSessionClosed();
                }
                connectionListener = null;
                break;
        }
    }

    public static boolean isZeroId(long i) {
        return i == 0L;
    }

    public static boolean isValidId(long i) {
        return i > 0L && i < 4294967040L;
    }

    public static void storeEntry(long playerId, Player player) {
        synchronized (entryTable) {
            entryTable.put(playerId, player);
        }
    }

    public static int passThrough(int i) {
        return i;
    }

    public static int passThroughIndex(int i) {
        return i;
    }
}
