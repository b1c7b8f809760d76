/*
 * Central controller of the map client. It builds server requests through RequestManager and
 * queues them on Communicator. Decoded replies come back as AdGroup events in dispatchEvents,
 * which updates shared state and then forwards every non-null event to MainScreenManager. Server
 * resources are requested by numeric id: resourceNames maps each id to its server key,
 * brand-specific keys are added once the brand id is known, and replies land in the resources
 * table, where handleResource applies each one. Startup is a polled state machine: initialize
 * creates the collaborators, restoreState loads the stored profile and sends the first requests,
 * and nextStartupStep is called until language, sound and brand data have all arrived. Routing,
 * GPS position, nearby-point alerts, favourites history and sponsor or premium data are
 * coordinated here too, mostly by reading and writing the shared PageSet settings.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import locatioNet.MapMIDlet;

public final class MapController implements ViewListener, StatusSource
{
    /**
     * Set the first time nextStartupStep returns step 124, so that step is returned at most once
     * per run.
     */
    private boolean premiumPromptShown = false;
    /**
     * Guards the PROVISION_DATA request in handlePremium so it is sent only once.
     */
    private boolean provisionShown = false;
    public String guid;
    public byte selectedFavorite;
    /**
     * Time of the last ad-queue poll in reset; polls are kept more than 1000 ms apart.
     */
    private long lastAdCheck;
    /**
     * Each of these ids records the latest request of its kind. All of them are drawn from
     * requestCounter through nextRequestId, so no two requests in a run share an id.
     */
    public int routeRequestId = 1;
    public int orderRequestId = 1;
    public int listRequestId = 1;
    public int formRequestId = 1;
    public int requestCounter = 1;
    /**
     * Created lazily by getResourceCache; code that may run before initialize should use that
     * getter rather than this field.
     */
    private AdQueue adQueue;
    /**
     * Sponsor form created lazily by getFormData. Fields 14 to 26 are the ones read by
     * handleProfile, applyFormData and onProfileChanged.
     */
    private AdItem formData;
    public boolean dataLoaded;
    public boolean dictionaryPending = false;
    /**
     * Start point of the current route; onClose overwrites its location with the recalculation
     * start.
     */
    public PlaceRecord currentItem;
    /**
     * Destination that onClose routes to; an SMS of type 2 replaces it.
     */
    public PlaceRecord pendingItem;
    private boolean smsAllowed = false;
    private boolean adsAllowed = false;
    private boolean trackingAllowed = false;
    private boolean premiumAllowed = false;
    private boolean provisionAllowed = false;
    private boolean featureAllowed = true;
    public boolean locked = false;
    public RouteManager mapHost;
    /**
     * Raised by sendReports and cleared by applyReportAcks. sendReports polls it while it waits
     * for the acknowledgement.
     */
    private boolean reportsPending = false;
    public PageSet settings;
    public SettingsData languageSettings;
    public boolean soundsSet = false;
    public RouteResult currentRoute;
    public MapView routeManager;
    public RouteTracker navigator;
    /**
     * Values keyed by integer id. setValue writes them, getValue reads them, and getEvent reads
     * them by screen id, so screen ids and other ids share one key space.
     */
    private Hashtable objectStore;
    /**
     * Set to 1 by sendStartupCommands when no brand id is stored; otherwise stays -1.
     */
    public int targetState;
    /**
     * Builds every request body; also holds the session cookie that getCookie and setCookie
     * expose.
     */
    private RequestManager requestFactory;
    /**
     * Outgoing message queue and worker threads. Every send method in this class ends by adding a
     * ResourceRef here.
     */
    private Communicator commandQueue;
    public MapMIDlet midlet;
    public byte selectedResult;
    public ListScroller activeRequest;
    public RouteList mapTracker;
    /**
     * Points last received in an event of kind 36; checkRouteDeviation scans them for alerts.
     */
    public CellKey[] cachedPoints;
    /**
     * At most 100 points, oldest first; addToHistory keeps each point only once.
     */
    public Vector recentItems;
    /**
     * Position used for the last point refresh. checkRouteDeviation asks again once the car is
     * more than 3625 away from it.
     */
    private Location lastAddedPosition;
    private Location lastRefreshedPosition;
    /**
     * True from a point refresh sent by checkRouteDeviation until its kind 36 reply arrives, so
     * only one such refresh is pending at a time.
     */
    private boolean positionRequested;
    /**
     * Maps a resource id to the server key sent for it by sendCommands. Brand-specific entries are
     * added or overwritten by buildResourceKeys, handlePremium and refreshPremiumTitle.
     */
    private Hashtable resourceNames;
    /**
     * Received resource values keyed by id. Most values are Strings, but id 34 holds a Location
     * once handleResource has parsed it, and id 11 holds an Integer marker once the dictionary is
     * loaded. The text "No resource" marks a value that was not supplied.
     */
    private Hashtable resources;
    /**
     * -1 until the server reports an account state; handlePremium and handleAccount set it to 0 or
     * 1, and both startup ticks branch on it.
     */
    public int state = -1;
    /**
     * Set once brand data has been requested or its version received. Startup steps that must ask
     * for it again clear it.
     */
    private boolean brandRequested;
    /**
     * Together with soundsReady, this flag gates the end of startup in both tick methods.
     */
    private boolean languagesReady = false;
    private boolean soundsReady = false;
    public SessionCache placesHolder = null;
    public int homeId = -1;
    public int lastTransition = -1;
    public int lastMapEvent = -1;
    /**
     * Road segments passed to onSelect. A non-null pendingEvent counts as a pending event in
     * needsRefresh.
     */
    public RoadSegment pendingEvent;
    public RoadSegment pendingEvent2;
    /**
     * False while a route recalculation runs in the background (onClose); refreshState and
     * resumeRoute set it.
     */
    private boolean inForeground = true;
    public boolean visible;
    public boolean suspended = false;
    /**
     * Zero turns off the periodic route recalculation in reset. refreshState and resumeRoute stamp
     * it with the current time.
     */
    private long lastRouteCheck;
    private long lastTimerReset;
    private long lastPushTime;
    public long lastRegCheck;
    /**
     * -1 until a premium reply arrives. handlePremium sets it, to -3 in one case, and
     * buildClientInfo sends it with each client-info string.
     */
    public int functionality = -1;
    /**
     * Value of functionality when an authentication was sent with its flag set; handleUpgrade
     * compares the two to tell whether the level changed.
     */
    private int pendingFunctionality = -1;
    public boolean muted;
    /**
     * Time of the last auto-refresh action. checkAutoRefresh waits 10000 ms between actions, and
     * resumeRoute zeroes it so the next check can run at once.
     */
    public long lastSnapshotTime;
    public boolean jpegSupported;
    public String statusText;
    public boolean queued;
    public boolean restored;
    public boolean loaded;
    private boolean initialized;
    public boolean started;
    public boolean registrationShown;
    /**
     * Set by clearStores. stop then only shuts down, and nextStartupStep shows the exit dialog.
     */
    private boolean fatalError;
    public WeatherRecord locationStore;
    public Location mapCenter;
    public boolean needsReload;
    public StatsReporter listStore;
    public int resultCount;
    /**
     * True when no dictionary is stored at initialize. It selects the first-run branches
     * throughout startup, until clearFirstRun resets it.
     */
    public boolean firstRun;
    public boolean sponsorMissing;
    public boolean routeReady;
    /**
     * Ensures the sponsorship request goes out once per run, whether from setStartPosition on a
     * first run or from tickWhenOnline later.
     */
    private boolean sponsorRequested;
    public boolean sponsorAudioQueued;
    public boolean sponsorDownloadStarted;
    public boolean expanded;
    /**
     * Key/value pairs from a premium or provisioning resource. PROV_PREM_RESOURCE_ID records which
     * resource (65 or 73) filled the table, and isProvisioned tests it.
     */
    public Hashtable premiumData;
    private ListCache historyCache;
    private ListCache searchCache;
    private ListCache routeCache;
    /**
     * Favourites as loaded from storage; reloaded after every save so it matches what is stored.
     */
    public TreeNode[] nodes;
    public boolean resetRequested;
    public boolean termsShown;
    public boolean helpShown;
    private boolean locationRequested;
    private boolean adsRequested;
    public boolean autoRecalcPending;
    public int cycleCount;
    /**
     * Field ids compared when matching history entries. initIds fills these arrays, and addToList
     * picks primary for type code 14 and secondary otherwise.
     */
    private int[] primaryFieldIds;
    private int[] secondaryFieldIds;
    /**
     * Field ids that initIds leaves out of both match lists.
     */
    private final int[] excludedIds;
    /**
     * Set when checkAutoRefresh acts; while it stays set, that method does nothing.
     */
    public boolean routeSent;
    public boolean showRegional;
    private boolean premiumShown;
    public boolean enabled;
    public int levelCode;
    /**
     * 2 by default. sendLocationRequest and requestPush need 2, while sendEmailRequest needs 1;
     * setStateLevel changes it.
     */
    public int connectionState;
    /**
     * Request for the friends list; replies of kind 41 merge into it, and leaving connection state
     * 2 drops it.
     */
    public ListScroller secondaryRequest;
    /**
     * Cached result of getStartupCode; zero means not yet decided.
     */
    private int startupCode;
    public PlaceRecord smsItem;
    /**
     * Night mode of the map and navigation screens.
     */
    public boolean isActive;
    /**
     * Set when night mode changed, so the screens rebuild their images.
     */
    public boolean resumeNeeded;
    /**
     * Set once the main menu, address search or an ad result was shown (hasMap), or the regional
     * settings (hasProfile).
     */
    public boolean hasMap;
    public boolean hasProfile;
    /**
     * Offline ("light") mode: the communication workers stop after each successful request.
     */
    public boolean offline;
    public boolean exitPending;
    public boolean dirty;
    /**
     * Sound language chosen in the regional settings until its sounds are loaded.
     */
    public String clientName;
    public boolean searchMode;
    public boolean languageChanged;
    public boolean retrieving;
    /**
     * Set by the regional settings while a changed charset is still being applied.
     */
    public boolean paused;
    /**
     * Lets a tap on the GPS icon (2004) open the GPS statistics (1166).
     */
    public boolean iconTapEnabled;
    /**
     * Terms of the premium service accepted.
     */
    public boolean routeRequested;
    /**
     * Set while the stored profile is in the previous format.
     */
    public boolean legacyProfile;
    /**
     * Passed to the call item (LocationSettingsForm 2008) as its alternate style.
     */
    public boolean callInfo;

    /**
     * Sets field defaults, probes JPEG support and creates the resources table. No collaborator
     * exists yet, so nothing can be sent until initialize has run.
     */
    public MapController(MapMIDlet midlet)
    {
        jpegSupported = false;
        queued = false;
        restored = false;
        resultCount = 1;
        sponsorRequested = false;
        sponsorAudioQueued = false;
        sponsorDownloadStarted = false;
        premiumData = null;
        resetRequested = false;
        termsShown = false;
        helpShown = false;
        locationRequested = false;
        adsRequested = false;
        autoRecalcPending = false;
        // These three field ids are removed from the match lists that initIds builds.
        excludedIds = new int[] {
            8, 9, 10
        };
        routeSent = false;
        showRegional = false;
        premiumShown = false;
        enabled = true;
        connectionState = 2;
        secondaryRequest = null;
        startupCode = 0;
        targetState = -1;
        detectJpeg();
        // resources must exist before anything reads it; initResourceNames, by contrast, runs
        // later in restoreState.
        initResourceMap();
        loaded = false;
        initialized = false;
        started = false;
        fatalError = false;
        this.midlet = midlet;
    }

    /**
     * Creates the collaborators and per-session objects. restoreState and every send method rely
     * on settings, requestFactory, commandQueue, mapHost and placesHolder made here, so this must
     * run first. The last line registers this object with EventDispatcher using a 1000 interval.
     */
    public final void initialize()
    {
        settings = new PageSet(this);
        languageSettings = new SettingsData();
        brandRequested = false;
        listStore = new StatsReporter();
        dataLoaded = false;
        requestFactory = new RequestManager(this);
        commandQueue = new Communicator(this);
        initStore();
        mapHost = new RouteManager();
        placesHolder = new SessionCache();
        initIds();
        pendingItem = new PlaceRecord();
        currentItem = new PlaceRecord();
        lastSnapshotTime = 0L;
        locationStore = new WeatherRecord();
        mapCenter = new Location();
        adQueue = getResourceCache();
        // The first-run path is chosen here, by whether a dictionary is already stored.
        firstRun = !AppStorage.getInstance().hasDictionary();
        EventDispatcher.getInstance().schedule(this, 1000, -1);
    }

    /**
     * Saves a single favourite, then reloads the full list so nodes mirrors storage.
     */
    public final void addItem(PlaceRecord place)
    {
        AppStorage.getInstance().saveFavorite(place);
        nodes = AppStorage.getInstance().loadFavorites();
    }

    /**
     * Saves a place renamed on the favourites screen (114) with the other favourites, or on the
     * favourite history (1271) back into the history.
     */
    public final void recordChanged(int screenId, PlaceRecord place)
    {
        if(screenId == 114)
        {
            if(nodes == null)
            {
                return;
            }
            // The renamed record already sits inside nodes, so all favourites are rewritten from
            // the tree values instead of from place.
            PlaceRecord places[] = new PlaceRecord[nodes.length];
            for(int i = 0; i < nodes.length; i++)
            {
                places[i] = (PlaceRecord)nodes[i].value;
            }
            addFavorites(places);
            return;
        }
        addToList(place);
    }

    public final void addFavorites(PlaceRecord places[])
    {
        // Passing true to saveFavorites is followed by a reload so nodes reflects whatever storage
        // kept.
        AppStorage.getInstance().saveFavorites(places, true);
        nodes = AppStorage.getInstance().loadFavorites();
    }

    /**
     * True only after startup has completed (initialized), the app is started and not suspended;
     * nextStartupStep returns 0 at once in that case.
     */
    public final boolean isReady()
    {
        if(initialized && !suspended && started)
        {
            return true;
        }
        return false;
    }

    /**
     * Lazily creates the ad queue, so callers get the same instance every time.
     */
    public final AdQueue getResourceCache()
    {
        if(adQueue == null)
        {
            adQueue = new AdQueue();
        }
        return adQueue;
    }

    public final void markNeedsReload()
    {
        needsReload = true;
    }

    public final void addListener(Screen screen)
    {
        commandQueue.addListener(screen);
    }

    public final void removeListener(Screen screen)
    {
        commandQueue.removeListener(screen);
    }

    /**
     * Byte counters are kept by the Communicator; these getters only read them.
     */
    public final int getSentBytes()
    {
        return commandQueue.sentBytes;
    }

    public final int getReceivedBytes()
    {
        return commandQueue.receivedBytes;
    }

    /**
     * Loads the stored dictionary, premium data, profile and statistics, then starts the resource
     * exchange with the server. On a first run it only asks for the default regional settings
     * (66), plus the version key (9) when a brand is known. On later runs it restores the map
     * centre, history and form fields, asks for the version and lets sendStartupCommands request
     * the rest. Favourites are reloaded at the end in both cases.
     */
    public final void restoreState()
    {
        String as[] = new String[2];
        Localizer.getInstance().load();
        // premiumData and resourceNames are filled here, before buildResourceKeys and the first
        // request need them.
        loadPremiumData();
        initResourceNames();
        // ensureProfile replaces the in-memory settings, so every later settings read uses the
        // stored profile.
        settings = AppStorage.getInstance().ensureProfile(settings);
        // When a reset was requested, the brand store is dropped and the brand version is set to
        // "-7", so the next brand version received counts as new.
        resetBrand();
        AppConstants.reload();
        languageSettings = AppStorage.getInstance().loadStatistics();
        if(UnitFormatter.isEmpty(settings.getUserName()))
        {
            if(!UnitFormatter.isEmpty(as[0]) && !UnitFormatter.isEmpty(as[1]))
            {
                settings.userName = as[0];
                settings.password = as[1];
            } else
            {
                state = -1;
            }
        }
        int brand;
        // A brand id of 0 means none is stored, so the slot from AppConfig is tried. A nonzero
        // result makes the brand-specific resource keys valid.
        if((brand = settings.brandId) == 0)
        {
            brand = AppConfig.getSlot();
        }
        if(brand != 0)
        {
            settings.brandId = brand;
            buildResourceKeys();
        }
        // The profile is saved at once so the chosen brand id survives even if startup stops
        // later.
        AppStorage.getInstance().saveProfile(settings);
        if(firstRun)
        {
            if(brand != 0)
            {
                sendCommands(new int[] {
                    66, 9
                });
            } else
            {
                sendCommands(new int[] {
                    66
                });
            }
            // Marks the ads request as done so handlePremium does not send one during the first
            // run.
            adsRequested = true;
        } else
        {
            // Failures while restoring stored data are ignored so the version and startup requests
            // still go out.
            try
            {
                loadStoredData();
            }
            catch(Exception exception) { }
            sendCommands(new int[] {
                9
            });
            // Refilling the sponsor form may fail without stopping startup.
            try
            {
                saveFormFields();
            }
            catch(Exception exception1) { }
            sendStartupCommands();
        }
        nodes = AppStorage.getInstance().loadFavorites();
    }

    /**
     * Drops the in-memory and stored city history, then asks for the cities resource (3) again;
     * handleResource case 3 refills placesHolder.
     */
    public final void resetSearch()
    {
        placesHolder = null;
        AppStorage.getInstance().deleteHistoryStore();
        placesHolder = new SessionCache();
        sendCommands(new int[] {
            3
        });
    }

    /**
     * Requests the download URL (59), the language and sound lists and versions (39, 40) and, on
     * later runs, the dictionary version (33) and sound version (57). count sizes the array
     * exactly: a first run gives [59, 8, 38, 39, 40], and a later run with sound enabled gives
     * [59, 33, 39, 40, 57]. GPS is then configured from the stored cell title.
     */
    private void sendStartupCommands()
    {
        boolean selectedHasSlot = settings.brandId != 0;
        // Sound-version checks are only made after a first run and when sound is enabled.
        boolean selectedIsManagedProfile = !settings.isSoundDisabled() && !firstRun;
        int count = 3 + ((selectedIsManagedProfile)? 1:0) + ((firstRun)? 2:1);
        int counter = 0;
        int ai[] = new int[count];

        if(!selectedHasSlot)
        {
            targetState = 1;
        }
        ai[counter++] = 59;

        if(firstRun)
        {
            // Resetting both stored versions to "0" makes whatever version the server returns
            // differ, so cases 39 and 40 of handleResource treat it as new.
            languageSettings.languagesVersion = "0";
            ai[counter++] = 8;
            languageSettings.soundsVersion = "0";
            ai[counter++] = 38;
        } else
        {
            ai[counter++] = 33;
        }
        ai[counter++] = 39;
        ai[counter++] = 40;

        if(selectedIsManagedProfile)
        {
            // The last slot needs no increment because nothing follows it.
            ai[counter] = 57;
        }
        sendCommands(ai);
        setLocation(settings.cellTitle, false);
    }

    /**
     * Sends the brand requests once until brandRequested is cleared again; a brand id of -1 sends
     * nothing. Later runs ask for the brand version (37) and system message (10), and premium
     * services (73) unless the brand is 1. A first run asks for the full brand set, including
     * cities, exonyms, provider lists and the language list.
     */
    private void requestBrandData()
    {
        if(!brandRequested && settings.brandId != -1)
        {
            brandRequested = true;
            // The keys are rebuilt first so the request uses the current brand suffix.
            buildResourceKeys();
            if(!firstRun)
            {
                if(settings.brandId != 1)
                {
                    sendCommands(new int[] {
                        37, 73, 10
                    });
                    return;
                }
                sendCommands(new int[] {
                    37, 10
                });
                return;
            }
            sendCommands(new int[] {
                37, 61, 3, 63, 67, 69, 81, 8, 39, 86
            });
        }
    }

    /**
     * Called from loadStoredData on runs after the first.
     */
    private void addLastPlace()
    {
        // The stored map centre (the start position, then where the map was left) starts the map.
        setStartPosition(AppStorage.getInstance().loadSettings());
    }

    /**
     * A new search always starts at page 1, which sendRequest treats as a fresh request.
     */
    public final void startSearch(PlaceRecord item, int i, int i1)
    {
        requestPage(item, 1, i, i1);
    }

    public final void requestPage(PlaceRecord item, int i, int j1, int command)
    {
        // Position 0 is used, so the reply is handled by the default path of the response code.
        sendRequest(item, i, j1, command, 0);
    }

    /**
     * Requests nearby points around a position. With checkLocation the position is the map pointer
     * when it is active, or the map's default position, and the reply code is 38. Without it the
     * position is the current GPS fix, a refresh is marked pending and cycleCount grows, and the
     * reply code is 37. An origin position sends nothing.
     */
    public final void refreshPositions(boolean checkLocation)
    {
        MainScreenManager.collectGarbage();
        if(checkLocation)
        {
            // The pointer position is used only while the pointer is active on the map view.
            lastRefreshedPosition = routeManager.pointerActive ? routeManager.pointerPosition : getDefaultPosition();
            if(lastRefreshedPosition.isOrigin())
            {
                return;
            }
        } else
        {
            lastAddedPosition = getCurrentPosition();
            if(lastAddedPosition.isOrigin())
            {
                return;
            }
            // Cleared again when the kind 36 reply arrives; until then checkRouteDeviation does
            // not ask for another refresh.
            positionRequested = true;
            cycleCount++;
        }
        Location location = new Location(checkLocation ? lastRefreshedPosition : lastAddedPosition);
        ForecastItem addressPlace;
        (addressPlace = new ForecastItem()).setFlags(settings.trackingServiceId);
        addressPlace.extraData = location;
        addressPlace.lookupLabel("7250");
        ListScroller geoItemCollection;
        (geoItemCollection = new ListScroller(Integer.parseInt(settings.trackingServiceId))).anchor = addressPlace;
        // Mode 1, extra 2 and a page of 100 points define this list request; extra is also passed
        // as the command to buildCommandRequest.
        geoItemCollection.setMode(1);
        geoItemCollection.extra = 2;
        geoItemCollection.pageSize = 100;
        listRequestId = nextRequestId();
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildCommandRequest(geoItemCollection, geoItemCollection.extra, listRequestId)).position = checkLocation ? 38 : 37;
        // Any queued request with the same code is removed first, so only the newest refresh of
        // each kind waits in the queue.
        commandQueue.removeMessagesByCode(httpRequestInfo.position);
        commandQueue.addMessage(httpRequestInfo);
    }

    private int nextRequestId()
    {
        return requestCounter++;
    }

    /**
     * Starts or continues a paged request. Page mode 1 creates a new activeRequest anchored on
     * item and takes a fresh id. An extra of -1 goes out as a "go" request under orderRequestId;
     * any other value goes out as a command request under listRequestId. Other modes reuse the
     * existing activeRequest and its ids. k1 becomes the message position.
     */
    public final void sendRequest(PlaceRecord item, int i, int j1, int command, int k1)
    {
        if(i == 1)
        {
            activeRequest = new ListScroller(command);
            activeRequest.anchor = item;
        }
        activeRequest.setMode(i);
        activeRequest.extra = j1;
        if(i == 1)
        {
            // Only a new request gets a new id; later pages keep the id of the request they belong
            // to.
            int l1 = nextRequestId();
            if(j1 == -1)
            {
                orderRequestId = l1;
            } else
            {
                listRequestId = l1;
            }
        }
        if(activeRequest != null)
        {
            ResourceRef httpRequestInfo;
            if(activeRequest.extra == -1)
            {
                httpRequestInfo = requestFactory.buildGoRequest(item, activeRequest.scrollOffset, activeRequest.pageSize, orderRequestId);
            } else
            {
                httpRequestInfo = requestFactory.buildCommandRequest(activeRequest, activeRequest.extra, listRequestId);
            }
            httpRequestInfo.position = k1;
            commandQueue.addMessage(httpRequestInfo);
        }
    }

    /**
     * All ids go out in one status request, each named through resourceNames. A null or empty
     * array sends nothing.
     */
    public final void sendCommands(int ai[])
    {
        if(ai != null && ai.length != 0)
        {
            commandQueue.addMessage(requestFactory.buildStatusRequest(ai, resourceNames));
        }
    }

    /**
     * Queues an authentication request. With flag set, the current functionality is remembered in
     * pendingFunctionality so handleUpgrade can tell whether the reply changed it.
     */
    public final void sendNamedCommand(String s, String s1, boolean flag)
    {
        pendingFunctionality = -1;
        if(flag)
        {
            pendingFunctionality = functionality;
        }
        commandQueue.addMessage(requestFactory.buildAuthRequest(s, s1));
    }

    /**
     * Returns false and queues nothing when s is empty; otherwise a ping request to s is queued
     * with position i.
     */
    public final boolean sendUrlCommand(String s, int i)
    {
        if(!UnitFormatter.isEmpty(s))
        {
            ResourceRef httpRequestInfo;
            (httpRequestInfo = RequestManager.buildPingRequest(s)).position = i;
            commandQueue.addMessage(httpRequestInfo);
            return true;
        }
        return false;
    }

    /**
     * Walks the status records of a kind 17 reply. A record with status -1 carries text, which is
     * stored and applied. A record with status 117 and a code other than -1 has no value: language
     * and sound ids are marked ready anyway, the dictionary version becomes "0", and other ids get
     * the "No resource" marker, except for the cases below.
     */
    private void handleResources(AdGroup event)
    {
        StringRecord records[] = (StringRecord[])event.items;
        for(int j = 0; j < records.length; j++)
        {
            if(records[j].status != -1)
            {
                if(records[j].status == 117 && records[j].code != -1)
                {
                    if(records[j].resourceId == 39)
                    {
                        languagesReady = true;
                    } else if(records[j].resourceId == 40)
                    {
                        soundsReady = true;
                    } else if(records[j].resourceId == 33)
                    {
                        // A missing dictionary version is stored as "0" rather than as the marker,
                        // so updateDictionaryVersion compares it as a version string.
                        resources.put(new Integer(records[j].resourceId), "0");
                    } else if(records[j].resourceId != 11 && records[j].resourceId != 8 && records[j].resourceId != 38
                            && records[j].resourceId != 61 && records[j].resourceId != 3 && records[j].resourceId != 86 || !firstRun)
                    {
                        // When the default regional settings are missing, startup continues
                        // directly with sendStartupCommands.
                        if(records[j].resourceId == 66)
                        {
                            sendStartupCommands();
                        } else
                        {
                            resources.put(new Integer(records[j].resourceId), "No resource");
                            handleResource(17, records[j].resourceId);
                        }
                    } else
                    {
                        // On a first run a missing value for one of these ids (dictionary,
                        // language list, sound list, brand data, cities, friends provider) ends
                        // here. clearStores wipes storage and sets fatalError, and nextStartupStep
                        // then shows the exit dialog.
                        clearStores();
                    }
                }
            } else
            {
                resources.put(new Integer(records[j].resourceId), records[j].text);
                handleResource(17, records[j].resourceId);
            }
        }
    }

    /**
     * The empty entry under id 0 is the only value present before any reply.
     */
    private void initResourceMap()
    {
        resources = new Hashtable();
        resources.put(new Integer(0), "");
    }

    /**
     * Applies one received resource, read from resources by id; only kind 17 is handled. Help
     * texts and similar ids return without work, because their values simply stay in resources for
     * getResourceValue.
     */
    private void handleResource(int i, int j)
    {
        if(i != 17)
        {
            return;
        }
        String val;
        switch(j)
        {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 72:
                return;
            case 3:
            {
                // The cities text replaces placesHolder's entries. If the stored locale names a
                // city, that name and label become the current locale, and the cached values 1021,
                // 10221 and 10223 are removed so they are rebuilt.
                applyCities((String)resources.get(new Integer(3)));
                String as[];
                if((as = placesHolder.getNameAndLabel(settings.locale)) != null)
                {
                    settings.applyLocale(as[0], as[1], settings.locale);
                    setValue(1021, null);
                    setValue(10221, null);
                    setValue(10223, null);
                }
                if(!firstRun)
                {
                    // On later runs, a kind 34 event tells the screens that the city list changed.
                    dispatchEvents(new AdGroup[] {
                        new AdGroup(34, new StringRecord[] {
                            new StringRecord(null, -1)
                        }, null)
                    }, -1);
                }
                return;
            }
            case 8:
                setSupportedLanguages((String)resources.get(new Integer(8)));
                return;
            case 9:
                // The version message is shown only when a version resource was actually received.
                if(hasVersionKey())
                {
                    MainScreenManager.getInstance().currentScreen.showSystemMessage(getVersionText());
                }
                return;
            case 10:
                val = getMessageText();
                // A missing system message is stored as an empty string, so settings never hold
                // the marker text.
                if(val == null || val.equals("No resource"))
                {
                    val = "";
                }
                settings.systemMessage = val;
                return;
            case 11:
                val = (String)resources.get(new Integer(11));
                // When the dictionary arrived, it is loaded and the texts are reloaded. The String
                // entry is then replaced by an Integer marker, which case 33 and tickWhenOnline
                // test by presence.
                if(!val.equals("No resource"))
                {
                    Localizer.getInstance().loadDictionary(val);
                    AppConstants.reload();
                    resources.remove(new Integer(11));
                    resources.put(new Integer(11), new Integer(11));
                    settings.reloadTexts();
                    dictionaryPending = false;
                }
                return;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                return;
            case 33:
                // Before the dictionary is loaded, a changed version triggers its download through
                // updateDictionaryVersion. After loading, only the version number is recorded.
                if(resources.get(new Integer(11)) == null)
                {
                    updateDictionaryVersion();
                    return;
                }
                settings.dictionaryVersion = (String)resources.get(new Integer(33));
                return;
            case 34:
            {
                val = (String)resources.get(new Integer(34));
                Location location = null;
                // An empty or missing value yields null, which setStartPosition replaces with a
                // fixed fallback location. The text is '^'-separated and parsed from index 0.
                if(val != null && val.length() != 0 && !val.equals("No resource"))
                {
                    location = Location.parse(UnitFormatter.splitToStrings(val, '^'), 0);
                }
                setStartPosition(location);
                return;
            }
            case 36:
                val = (String)resources.get(new Integer(36));
                settings.downloadBase = val;
                // The sound download needs both the base URL (36) and the file list (64).
                // Whichever of the two is handled while the other is present starts it.
                if(resources.get(new Integer(64)) != null)
                {
                    MediaPlayerThread.getInstance().startDownload(true);
                }
                return;
            case 37:
                val = (String)resources.get(new Integer(37));
                // A changed brand version is stored. When a version was already known, that is, it
                // is not "-1", a kind 32 event tells the screens first.
                if(!val.equals(settings.brandVersion))
                {
                    if(!settings.brandVersion.equals("-1"))
                    {
                        dispatchEvents(new AdGroup[] {
                            new AdGroup(32, new StringRecord[] {
                                new StringRecord(null, -1)
                            }, null)
                        }, -1);
                    }
                    settings.brandVersion = val;
                }
                brandRequested = true;
                return;
            case 38:
                setSupportedSounds((String)resources.get(new Integer(38)));
                soundsSet = true;
                return;
            case 39:
                val = (String)resources.get(new Integer(39));
                // A changed language-list version is stored, and the list (8) is requested unless
                // already held; an unchanged version marks languages ready at once.
                if(!languageSettings.languagesVersion.equals(val))
                {
                    languageSettings.languagesVersion = val;
                    if(resources.get(new Integer(8)) == null)
                    {
                        sendCommands(new int[] {
                            8
                        });
                    }
                    return;
                }
                languagesReady = true;
                return;
            case 40:
                val = (String)resources.get(new Integer(40));
                if(!languageSettings.soundsVersion.equals(val))
                {
                    // A changed sound-list version re-fetches the list (38) unless it is held.
                    // When a real earlier version ("0" means none) existed, the user sees an
                    // upgrade dialog, but only when a charset is set and this is not a first run.
                    if(!languageSettings.soundsVersion.equals("0"))
                    {
                        if(!settings.charset.equals("") && !firstRun)
                        {
                            MainScreenManager.getInstance().currentScreen.showDialog(Localizer.getInstance().getString("MsgUpgradeSoundVresion"), -1, AppConstants.dialogIcon, null, (byte)5, 5000L, -1, false, true);
                        }
                        if(resources.get(new Integer(38)) == null)
                        {
                            sendCommands(new int[] {
                                38
                            });
                        }
                    }
                    languageSettings.soundsVersion = val;
                    return;
                }
                soundsReady = true;
                return;
            case 57:
            {
                val = (String)resources.get(new Integer(57));
                String current;
                // A changed sound version with an earlier real version either sends a kind 31
                // event (later runs) or downloads the sounds now (first run); both return before
                // the new version is stored, so the difference is seen again later. With no
                // earlier version ("0"), the new one is simply stored.
                if(!(current = settings.soundVersion).equals(val))
                {
                    if(!current.equals("0"))
                    {
                        if(!firstRun)
                        {
                            dispatchEvents(new AdGroup[] {
                                new AdGroup(31, new StringRecord[] {
                                    new StringRecord(null, -1)
                                }, null)
                            }, -1);
                            return;
                        }
                        requestSounds();
                        return;
                    }
                    settings.soundVersion = val;
                }
                return;
            }
            case 61:
                applyBrandData((String)resources.get(new Integer(61)));
                return;
            case 63:
            {
                val = (String)resources.get(new Integer(63));
                // Exonyms update placesHolder like the cities do, then the entry is removed from
                // resources.
                placesHolder.setFromText(val);
                String as2[];
                if((as2 = placesHolder.getNameAndLabel(settings.locale)) != null)
                {
                    settings.applyLocale(as2[0], as2[1], settings.locale);
                    setValue(1021, null);
                    setValue(10221, null);
                    setValue(10223, null);
                }
                resources.remove(new Integer(63));
                return;
            }
            case 64:
                // A missing or empty file list falls back to "sounds.tar"; the list is
                // comma-separated.
                if(UnitFormatter.isEmpty(val = (String)resources.get(new Integer(64))) || val.equals("No resource"))
                {
                    val = "sounds.tar";
                }
                settings.soundFiles = UnitFormatter.splitToStrings(val, ',');
                if(resources.get(new Integer(36)) != null)
                {
                    MediaPlayerThread.getInstance().startDownload(true);
                }
                return;
            case 65:
                applyPremiumResource(65);
                return;
            case 66:
                val = (String)resources.get(new Integer(66));
                // Non-blank default settings are applied to the localizer. With a brand already
                // known, startup continues with the remaining requests.
                if(!UnitFormatter.isEmpty(val.trim()))
                {
                    applySettings(val);
                }
                if(settings.brandId != 0)
                {
                    sendStartupCommands();
                }
                return;
            case 67:
                settings.setProviderClasses((String)resources.get(new Integer(67)));
                return;
            case 69:
                settings.setProvidersRadius((String)resources.get(new Integer(69)));
                return;
            case 71:
                // The region URL is kept only when it contains ':' after its first character, then
                // gets the AppConfig suffix appended.
                if((val = (String)resources.get(new Integer(71))).indexOf(":") > 0)
                {
                    settings.regionServerUrl = new StringBuffer().append(val).append(AppConfig.getSuffix()).toString();
                }
                return;
            case 73:
                applyPremiumResource(73);
                return;
            case 80:
                return;
            case 81:
                try
                {
                    // A failed cast or lookup leaves searchByCall unchanged.
                    settings.searchByCall = (String)resources.get(new Integer(81));
                }
                catch(Exception _ex) { }
                return;
            case 86:
                // A missing friends provider becomes "-1".
                if((val = (String)resources.get(new Integer(86))).equals("No resource"))
                {
                    val = "-1";
                }
                settings.setFriendsProviderId(val);
                return;
            default:
                return;
        }
    }

    /**
     * Marks sounds ready as soon as the list is applied, which both tick methods wait for.
     */
    private void setSupportedSounds(String s)
    {
        languageSettings.setSupportedSounds(s);
        soundsReady = true;
    }

    private void setSupportedLanguages(String s)
    {
        languageSettings.setSupportedLanguages(s);
        languagesReady = true;
    }

    /**
     * Applies the brand data text. Its first line holds twelve '^'-separated fields: name, title,
     * charset, states, server, languages, tag line, tracking service id, contact, URL, an integer
     * of flags and an integer passed to every category. Each further line is one category,
     * numbered from 0. Earlier brand stores and list caches are dropped before the new brand is
     * applied, saved and its images loaded.
     */
    private void applyBrandData(String s)
    {
        String as[] = UnitFormatter.splitToStrings(s, '\n');
        String as1[] = UnitFormatter.splitToStrings(as[0], '^');
        RouteEntry entries[] = new RouteEntry[0];
        settings.cells = entries;
        AppStorage.getInstance().deleteNonAmazeStores();
        settings.brandName = as1[0];
        settings.setBrandTitle(as1[1]);
        settings.setBrandCharset(as1[2]);
        settings.setBrandStates(as1[3]);
        settings.setBrandServer(as1[4]);
        settings.setBrandLanguages(as1[5]);
        settings.tagLine = as1[6];
        settings.trackingServiceId = as1[7];
        settings.brandContact = as1[8];
        settings.brandUrl = as1[9];
        // Integer.parseInt throws on a non-numeric field, which ends the method before anything is
        // saved.
        settings.brandFlags = Integer.parseInt(as1[10]);
        int m = Integer.parseInt(as1[11]);
        for(int l = 1; l < as.length; l++)
        {
            settings.addCategory(as[l], m, l - 1, 21);
        }
        // The list caches are rebuilt lazily by getLayer for the new brand.
        historyCache = null;
        searchCache = null;
        routeCache = null;
        settings.applyBrand();
        AppStorage.getInstance().saveProfile(settings);
        ImageCache.getInstance().loadBrandImages();
    }

    /**
     * Splits the text into one city per line. History is saved only when it is non-empty.
     * routeReady is set either way, which together with resource 3 makes hasCities true.
     */
    private void applyCities(String s)
    {
        String as[] = UnitFormatter.splitToStrings(s, '\n');
        placesHolder.setEntries(as);
        if(placesHolder != null && placesHolder.size() > 0)
        {
            AppStorage.getInstance().saveHistory(placesHolder);
        }
        routeReady = true;
    }

    /**
     * Base mapping from resource id to server key. Keys 72 and 10 embed the AppConfig slot and
     * locale, and buildResourceKeys later overwrites several entries with brand-specific keys.
     */
    private void initResourceNames()
    {
        resourceNames = new Hashtable();
        resourceNames.put(new Integer(0), "");
        resourceNames.put(new Integer(1), "ABOUT");
        resourceNames.put(new Integer(2), "TERMS_OF_USE");
        resourceNames.put(new Integer(4), "AERIAL_MAP");
        resourceNames.put(new Integer(5), "AERIAL_MAP_PROVIDER");
        resourceNames.put(new Integer(6), "VECTOR_MAP");
        resourceNames.put(new Integer(7), "MAP_SCALE");
        resourceNames.put(new Integer(72), new StringBuffer().append("SERVICE_CANCELLATION_").append(AppConfig.getSlot()).toString());
        resourceNames.put(new Integer(70), "EARTH_VIEW_HELP");
        resourceNames.put(new Integer(9), StorageKeys.versionKey);
        resourceNames.put(new Integer(10), new StringBuffer().append("GET_SYSTEM_MESSAGE_").append(AppConfig.getLocale()).toString());
        resourceNames.put(new Integer(59), "URL_For_Download");
        resourceNames.put(new Integer(62), "URL_FOR_NEW_USER_CREATION");
        resourceNames.put(new Integer(11), "DICTIONARY");
        resourceNames.put(new Integer(12), "SEARCH_ALL_HELP");
        resourceNames.put(new Integer(13), "ROUTE_ALL_HELP");
        resourceNames.put(new Integer(14), "MAP_ALL_HELP");
        resourceNames.put(new Integer(15), "TOOLS_ALL_HELP");
        resourceNames.put(new Integer(16), "POI_SEARCH_ALL_HELP");
        resourceNames.put(new Integer(17), "RESULTS_IN_CITY_HELP");
        resourceNames.put(new Integer(18), "SEARCH_ADDRESS_HELP");
        resourceNames.put(new Integer(19), "SEARCH_IN_CITY_HELP");
        resourceNames.put(new Integer(20), "SEARCH_AROUND_FAVORITE_HELP");
        resourceNames.put(new Integer(21), "SEARCH_GOLDEN_PAGES_HELP");
        resourceNames.put(new Integer(22), "ROUTE_NEW_HELP");
        resourceNames.put(new Integer(23), "ROUTE_SETTINGS_HELP");
        resourceNames.put(new Integer(24), "COUNTRY_CHANGE_HELP");
        resourceNames.put(new Integer(25), "LANGUAGE_CHANGE_HELP");
        resourceNames.put(new Integer(26), "RESULTS_ADDRESS_HELP");
        resourceNames.put(new Integer(27), "RESULTS_IN_CITY_HELP");
        resourceNames.put(new Integer(28), "RESULTS_AROUND_FAVORITE_HELP");
        resourceNames.put(new Integer(29), "RESULTS_GOLDEN_PAGES_HELP");
        resourceNames.put(new Integer(30), "RESULTS_ROUTE_INSTRUCTIONS_HELP");
        resourceNames.put(new Integer(31), "RESULTS_FAVORITES_HELP");
        resourceNames.put(new Integer(32), "VECTOR_MAP_PROVIDER");
        resourceNames.put(new Integer(33), "DICTIONARY_VERSION");
        resourceNames.put(new Integer(40), "SUPPORTED_SOUNDS_VERSION");
        resourceNames.put(new Integer(57), "SOUND_VERSION");
        resourceNames.put(new Integer(38), "SUPPORTED_SOUNDS");
        resourceNames.put(new Integer(36), "sound_url");
        resourceNames.put(new Integer(64), StorageKeys.soundFilesKey);
        resourceNames.put(new Integer(42), "WEATHER_HELP");
        resourceNames.put(new Integer(43), "RESULTS_WEATHER_HELP");
        resourceNames.put(new Integer(44), "HYBRID_MAP");
        resourceNames.put(new Integer(45), "RASTER_MAP");
        resourceNames.put(new Integer(46), "TBT_NAVIGATION_HELP");
        resourceNames.put(new Integer(47), "REGIONAL_SETTINGS_HELP");
        resourceNames.put(new Integer(49), "SMS_SETTINGS_HELP");
        resourceNames.put(new Integer(48), "MAP_REGIONAL_SETTINGS_HELP");
        resourceNames.put(new Integer(50), "BLUETOOTH_SCAN_HELP");
        resourceNames.put(new Integer(51), "LOGIN");
        resourceNames.put(new Integer(52), "GENERAL_SETTINGS_HELP");
        resourceNames.put(new Integer(53), "GPS_STATS_HELP");
        resourceNames.put(new Integer(54), "CONSTELLATION_HELP");
        resourceNames.put(new Integer(55), "SATELLITE_SIGNALS_HELP");
        resourceNames.put(new Integer(56), "REGISTRATION_RULES");
        resourceNames.put(new Integer(58), "ADVERTISEMENT_HELP");
        resourceNames.put(new Integer(66), "DEFAULT_REGIONAL_SETTINGS");
        resourceNames.put(new Integer(67), "PROVIDER_CLASSIFICATION_LIST");
        resourceNames.put(new Integer(69), "PROVIDERS_RADIUS");
        resourceNames.put(new Integer(71), "REGION_SERVER_URL");
        resourceNames.put(new Integer(80), "RADAR_SCREEN_HELP");
        resourceNames.put(new Integer(75), "SEARCH_WHITE_PAGES_HELP");
        resourceNames.put(new Integer(76), "SEARCH_REVERSE_WHITE_PAGES_HELP");
        resourceNames.put(new Integer(77), "RESULTS_WHITE_PAGES_HELP");
        resourceNames.put(new Integer(78), "COORDINATE_SCREEN_HELP");
        resourceNames.put(new Integer(79), "EDIT_USERNAME_AND_PASSWORD_HELP");
        resourceNames.put(new Integer(81), "SEARCH_BY_CALL");
        resourceNames.put(new Integer(82), "PREMIUM_SERVICES_HELP");
        resourceNames.put(new Integer(8), "SUPPORTED_LANGUAGES");
        resourceNames.put(new Integer(39), "LANGUAGES_VERSION");
    }

    /**
     * Rebuilds the brand-specific server keys from the current brand id. A brand id of 3, for
     * example, gives "COUNTRIES_3" for id 3 and "GET_SYSTEM_MESSAGE_3_" plus the AppConfig locale
     * for id 10. It must run again whenever brandId changes, or requests keep the old suffix.
     */
    private void buildResourceKeys()
    {
        String suffix = new StringBuffer().append("_").append(settings.brandId).toString();
        resourceNames.put(new Integer(3), new StringBuffer().append("COUNTRIES").append(suffix).toString());
        resourceNames.put(new Integer(63), new StringBuffer().append("EXONYMS").append(suffix).toString());
        resourceNames.put(new Integer(34), new StringBuffer().append("DEFAULTCOORD").append(suffix).toString());
        resourceNames.put(new Integer(37), new StringBuffer().append("BrandID_VERSION").append(suffix).toString());
        resourceNames.put(new Integer(61), new StringBuffer().append("BrandID_DATA").append(suffix).toString());
        // The premium key also includes the current locale, so it depends on settings.locale at
        // the time of the call.
        resourceNames.put(new Integer(73), new StringBuffer().append("PREMIUM_SERVICES_").append(settings.locale).append(suffix).toString());
        resourceNames.put(new Integer(81), new StringBuffer().append("SEARCH_BY_CALL").append(suffix).toString());
        resourceNames.put(new Integer(10), new StringBuffer().append("GET_SYSTEM_MESSAGE").append(suffix).append("_").append(AppConfig.getLocale()).toString());
        resourceNames.put(new Integer(9), new StringBuffer().append(StorageKeys.versionKey).append(suffix).toString());
        resourceNames.put(new Integer(59), new StringBuffer().append("URL_For_Download").append(suffix).toString());
        resourceNames.put(new Integer(66), new StringBuffer().append("DEFAULT_REGIONAL_SETTINGS").append(suffix).toString());
        resourceNames.put(new Integer(72), new StringBuffer().append("SERVICE_CANCELLATION").append(suffix).toString());
        resourceNames.put(new Integer(8), new StringBuffer().append("SUPPORTED_LANGUAGES").append(suffix).toString());
        resourceNames.put(new Integer(39), new StringBuffer().append("LANGUAGES_VERSION").append(suffix).toString());
        resourceNames.put(new Integer(86), new StringBuffer().append("FRIENDS_PROVIDER_ID").append(suffix).toString());
    }

    public final int buildSearchRequest(SessionState[] anchorItems, int sendQueuedCode)
    {
        return requestFactory.sendQueuedItems(anchorItems, sendQueuedCode);
    }

    /**
     * Removes, rather than adds, queued messages of the given type.
     */
    public final void enqueue(String cookie)
    {
        commandQueue.removeMessagesOfType(cookie);
    }

    /**
     * Also removes messages, passing the session states to the queue's remove-and-acknowledge
     * call.
     */
    public final void enqueueWithParams(String clientCode, SessionState as[])
    {
        commandQueue.removeMessagesOfTypeAndAck(clientCode, as);
    }

    /**
     * Prefers the live map-view centre; before the view exists it falls back to resource 34, which
     * setStartPosition stores as a Location.
     */
    public final Location getDefaultPosition()
    {
        if(routeManager != null)
        {
            return routeManager.getCenter();
        }
        return (Location)resources.get(new Integer(34));
    }

    /**
     * Needs the map view, which setStartPosition creates.
     */
    public final void setPosition(Location location)
    {
        routeManager.moveTo(location);
    }

    /**
     * Returns null when placesHolder finds no entry. Otherwise the root has one child per entry,
     * labelled with labelFields and holding the entry as its value.
     */
    public final TreeNode buildSessionTree(ValueProvider entry, int[] searchFields, int[] labelFields)
    {
        ValueProvider entries[];
        if((entries = placesHolder.findEntries(entry, searchFields)) == null)
        {
            return null;
        }
        TreeNode root = new TreeNode(entries.length);
        for(int i = 0; i < entries.length; i++)
        {
            root.addChild(new TreeNode(entries[i].describe(labelFields), entries[i]));
        }
        return root;
    }

    public final TreeNode getSortedItems()
    {
        // Matches any record on fields 0 and 1 and labels the children with field 1, then field 0.
        return buildSessionTree(new PlaceRecord(), new int[] {0, 1}, new int[] {1, 0});
    }

    /**
     * Handles each non-null event by kind, then always forwards it to MainScreenManager. An event
     * of kind 3 that the map view refuses ends the loop after that event. Any exception is
     * printed, and the events after it are dropped. i is the position code of the request that
     * produced the events, used for accounts (7) and for kind 29.
     */
    public final void dispatchEvents(AdGroup[] events, int i)
    {
        try
        {
            if(events != null)
            {
                for(int i1 = 0; i1 < events.length; i1++)
                {
                    if(events[i1] != null)
                    {
                        switch(events[i1].kind)
                        {
                            case 1:
                            {
                                NamedPoint status;
                                // A status of 116 cancels pending ads; a detail of 11 also sets
                                // the account state to 0.
                                if((status = events[i1].listener) != null && status.x == 116)
                                {
                                    getResourceCache().cancelPending();
                                    if(status.y == 11)
                                    {
                                        state = 0;
                                    }
                                }
                                // On a first run an error event wipes all stores and sets
                                // fatalError through clearStores.
                                if(firstRun)
                                {
                                    clearStores();
                                }
                                break;
                            }
                            case 3:
                                if(!routeManager.handleEvent(events[i1]))
                                {
                                    // Jumping i1 to the last index makes this event the final one
                                    // handled.
                                    i1 = events.length - 1;
                                }
                                break;
                            case 4:
                            case 20:
                                handleRoute(events[i1]);
                                break;
                            case 6:
                                if(functionality != -1 && MainScreenManager.getInstance().currentScreenId != 115)
                                {
                                    handleUpgrade(settings.getUserName(), settings.getPassword(), events[i1].kind, MainScreenManager.getInstance().currentScreenId);
                                }
                                break;
                            case 7:
                                handleAccount(events[i1], i);
                                break;
                            case 9:
                            case 10:
                                // After a page arrives, the selection moves to the first item for
                                // modes 1 and 2, and to the last item for mode 3, or 0 when that
                                // page is empty. Other modes keep the previous selection.
                                activeRequest.updateItems(events[i1].items, events[i1].listener, events[i1].count, events[i1].offset);
                                if(activeRequest.mode != 1 && activeRequest.mode != 2)
                                {
                                    if(activeRequest.mode == 3)
                                    {
                                        if(activeRequest.items != null && activeRequest.items.length > 0)
                                        {
                                            selectedResult = (byte)(activeRequest.items.length - 1);
                                            break;
                                        }
                                        selectedResult = 0;
                                    }
                                    break;
                                }
                                selectedResult = 0;
                                break;
                            case 17:
                                handleResources(events[i1]);
                                break;
                            case 19:
                                handlePremium(events[i1]);
                                break;
                            case 24:
                                locationStore.reset();
                                break;
                            case 25:
                                activeRequest.setSource(events[i1].items, events[i1].listener);
                                break;
                            case 26:
                                handleProfile(events[i1]);
                                // Marks the profile data as received, whatever handleProfile
                                // decided.
                                dataLoaded = true;
                                break;
                            case 27:
                                adQueue.activate();
                                break;
                            case 29:
                                // Position 42 is the email verification request; other kind 29
                                // replies acknowledge reports.
                                if(i == 42)
                                {
                                    handleVerification(events[i1]);
                                    break;
                                }
                                applyReportAcks(events[i1]);
                                break;
                            case 36:
                            {
                                // Carries alert time and state from already-known points to equal
                                // points in the new list, so a point that was already announced is
                                // not announced again after a refresh.
                                CellKey points[] = (CellKey[])events[i1].items;
                                if(cachedPoints != null)
                                {
                                    for(int i2 = 0; i2 < cachedPoints.length; i2++)
                                    {
                                        if(cachedPoints[i2] != null && cachedPoints[i2].alertTime != -1L && points != null)
                                        {
                                            for(int i3 = 0; i3 < points.length; i3++)
                                            {
                                                if(cachedPoints[i2].equals(points[i3]))
                                                {
                                                    points[i3].alertTime = cachedPoints[i2].alertTime;
                                                    points[i3].alertState = cachedPoints[i2].alertState;
                                                }
                                            }
                                        }
                                    }
                                }
                                cachedPoints = points;
                                // The refresh asked for by checkRouteDeviation is complete, so
                                // another may be sent.
                                positionRequested = false;
                                addToHistory(cachedPoints);
                                break;
                            }
                            case 40:
                                addToHistory((CellKey[])events[i1].items);
                                break;
                            case 41:
                            {
                                // Friend icons already downloaded are copied onto the new list
                                // before it replaces the old items.
                                Paintable merged[] = mergeFriends(secondaryRequest.items, events[i1].items);
                                secondaryRequest.updateItems(merged, events[i1].listener, events[i1].count, events[i1].offset);
                                break;
                            }
                            default:
                                break;
                        }
                        // Screens see each event after the controller has updated its own state.
                        MainScreenManager.getInstance().handleCommand(events[i1]);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves each point to the end of recentItems, removing an equal earlier copy first and
     * dropping the oldest entry when 100 are already held. For example, adding a point already at
     * index 5 moves it to the end without changing the size.
     */
    private synchronized void addToHistory(CellKey points[])
    {
        if(points != null)
        {
            for(int i = 0; i < points.length; i++)
            {
                if(recentItems == null)
                {
                    recentItems = new Vector();
                }
                recentItems.removeElement(points[i]);
                if(recentItems.size() >= 100)
                {
                    recentItems.removeElementAt(0);
                }
                recentItems.addElement(points[i]);
            }
        }
    }

    /**
     * Marks confirmed reports as sent and stores the rest. Ack indexes are 1-based, matching the
     * "#n#" numbering of formatReports. The pending batch is used when there is one, otherwise all
     * reports. With none left, the report store is deleted. Clearing reportsPending releases the
     * wait in sendReports.
     */
    private void applyReportAcks(AdGroup event)
    {
        NoOpTask acks[] = (NoOpTask[])event.items;
        Vector vector = new Vector();
        if(acks != null)
        {
            TextRecord reports[];
            if((reports = listStore.pendingReports) == null)
            {
                reports = listStore.reports;
            }
            for(int j = 0; j < acks.length; j++)
            {
                if(acks[j].confirmed)
                {
                    // A confirmed report is marked by a null text, which the next loop filters
                    // out.
                    reports[acks[j].index - 1].text = null;
                }
            }
            for(int k = 0; k < reports.length; k++)
            {
                if(reports[k].text != null)
                {
                    vector.addElement(reports[k]);
                }
            }
            TextRecord remaining[] = new TextRecord[vector.size()];
            if(vector.size() > 0)
            {
                for(int i = 0; i < vector.size(); i++)
                {
                    remaining[i] = (TextRecord)vector.elementAt(i);
                }
                AppStorage.getInstance().saveReports(remaining, true);
            } else
            {
                remaining = null;
                AppStorage.getInstance();
                AppStorage.deleteReportStore();
            }
            listStore.reports = remaining;
            listStore.pendingReports = null;
        }
        reportsPending = false;
    }

    /**
     * Copies the sponsor's name, phone, address, text, image URL and audio URL from form fields
     * 19, 17, 18, 16, 14 and 15.
     */
    private void readProfileFields()
    {
        settings.sponsorName = formData.getField(19);
        settings.sponsorPhone = formData.getField(17);
        settings.sponsorAddress = formData.getField(18);
        settings.sponsorText = formData.getField(16);
        settings.sponsorImageUrl = formData.getField(14);
        settings.sponsorAudioUrl = formData.getField(15);
    }

    /**
     * Saves the profile, then sends all stored reports without waiting.
     */
    private void saveAndRefresh()
    {
        AppStorage.getInstance().saveProfile(settings);
        sendReports(listStore.reports, false);
    }

    /**
     * Tells the screens (event 39), then acts only when form field 25 differs from the stored
     * sponsor id. In that case the id and sponsor fields are copied, sound and web link are
     * re-applied with a forced replay, and the profile is saved and reports are sent.
     */
    public final void onProfileChanged()
    {
        MainScreenManager.getInstance().handleCommand(new AdGroup(39, null, null));
        String s = formData.getField(25);
        if(!settings.sponsorId.equals(s))
        {
            if(UnitFormatter.isEmpty(s))
            {
                settings.sponsorId = "";
            } else
            {
                settings.sponsorId = s;
            }
            readProfileFields();
            applyFormData(true);
            saveAndRefresh();
        }
    }

    /**
     * Decides what to do with sponsor data after a profile reply. Action 0 does nothing but may
     * flag a missing sponsor. Action 1 downloads the new image and audio. Action 2 keeps the
     * stored media. A non-zero action also applies the sound and link fields. The profile is
     * always saved at the end, except when a new sponsor id arrives: then only its media downloads
     * start, once per run, and the method returns without saving.
     */
    private void handleProfile(AdGroup event)
    {
        NamedPoint status = event.listener;
        int profileAction = 0;
        String currentSponsor = settings.sponsorId;
        String savedImageUrl = settings.sponsorImageUrl;
        String savedAudioUrl = settings.sponsorAudioUrl;
        String newImageUrl = null;
        String newAudioUrl = null;
        // A status on the event means the reply carried no usable sponsor data, so action 0 is
        // kept.
        if(status != null)
        {
            profileAction = 0;
        } else
        {
            formData = getFormData(true, false);
            String newSponsor = formData.getField(25);
            newImageUrl = formData.getField(14);
            newAudioUrl = formData.getField(15);
            boolean sponsorEmpty = UnitFormatter.isEmpty(newSponsor);
            boolean newImageEmpty = UnitFormatter.isEmpty(newImageUrl);
            boolean newAudioEmpty = UnitFormatter.isEmpty(newAudioUrl);
            // A different sponsor id (ignoring case) triggers the media downloads and stops here,
            // leaving the stored sponsor unchanged for now.
            if(!sponsorEmpty && !newSponsor.equalsIgnoreCase(currentSponsor))
            {
                if(!sponsorDownloadStarted)
                {
                    sponsorDownloadStarted = true;
                    if(!newImageEmpty)
                    {
                        ImageCache.getInstance();
                        ImageCache.requestDownload(newImageUrl);
                    }
                    if(!newAudioEmpty)
                    {
                        ImageCache.getInstance();
                        ImageCache.requestDownload(newAudioUrl);
                    }
                }
                return;
            }
            boolean savedImageEmpty = UnitFormatter.isEmpty(savedImageUrl);
            boolean savedAudioEmpty = UnitFormatter.isEmpty(savedAudioUrl);
            readProfileFields();
            if(newImageEmpty)
            {
                settings.sponsorImageUrl = "";
            } else
            {
                settings.sponsorImageUrl = newImageUrl;
            }
            if(newAudioEmpty)
            {
                settings.sponsorAudioUrl = "";
            } else
            {
                settings.sponsorAudioUrl = newAudioUrl;
            }
            if(formData != null)
            {
                // Action 1 when a non-empty new image or audio URL is not the saved one (ignoring
                // case), or nothing was saved before.
                if(!newImageEmpty && (savedImageEmpty || !newImageUrl.equalsIgnoreCase(savedImageUrl)) || !newAudioEmpty && (savedAudioEmpty || !newAudioUrl.equalsIgnoreCase(savedAudioUrl)))
                {
                    profileAction = 1;
                } else if(newImageUrl.equals(savedImageUrl) || newAudioUrl.equals(savedAudioUrl))
                {
                    // With URLs equal to the saved ones, the media are downloaded again only when
                    // both are set but no sponsor portrait is stored; otherwise the stored ones
                    // stay (action 2). When neither equality holds, the action remains 0.
                    if(!newImageEmpty && !newAudioEmpty)
                    {
                        if(AppStorage.getInstance().loadSponsorPortrait() == null)
                        {
                            profileAction = 1;
                        } else
                        {
                            profileAction = 2;
                        }
                    } else
                    {
                        profileAction = 2;
                    }
                }
            } else
            {
                profileAction = 2;
            }
        }
        switch(profileAction)
        {
            case 0:
                // With action 0, sponsorMissing is flagged only when no image or audio URL was
                // saved before.
                if(UnitFormatter.isEmpty(savedImageUrl) && UnitFormatter.isEmpty(savedAudioUrl))
                {
                    sponsorMissing = true;
                }
                break;
            case 1:
                ImageCache.getInstance();
                ImageCache.requestDownload(newImageUrl);
                ImageCache.getInstance();
                ImageCache.requestDownload(newAudioUrl);
                break;
            default:
                break;
        }
        if(profileAction != 0)
        {
            applyFormData(false);
        }
        // On a first run the stores filled during startup are deleted before saving.
        if(firstRun)
        {
            AppStorage.getInstance();
            AppStorage.deleteNonAmazeStores();
        }
        saveAndRefresh();
    }

    /**
     * Copies the sponsor sound URL (field 22) and web link (field 20) into settings and chooses an
     * action. Action 1, when forced, or when a sound URL is set but changed or not stored, deletes
     * the old audio if one was set and plays the new URL. Action 2, when the sound was removed,
     * deletes the stored audio. Any exception leaves the settings as far as they got.
     */
    private void applyFormData(boolean force)
    {
        int action = 0;
        try
        {
            String s = settings.sponsorSoundUrl;
            formData = getFormData(true, false);
            String s1 = formData.getField(22);
            String s2 = formData.getField(20);
            boolean soundEmpty = UnitFormatter.isEmpty(s1);
            boolean oldSoundEmpty = UnitFormatter.isEmpty(s);
            boolean linkEmpty = UnitFormatter.isEmpty(s2);
            if(soundEmpty)
            {
                settings.sponsorSoundUrl = "";
            } else
            {
                settings.sponsorSoundUrl = s1;
            }
            if(linkEmpty)
            {
                settings.sponsorWebUrl = "";
            } else
            {
                settings.sponsorWebUrl = s2;
            }
            if(force)
            {
                action = 1;
            } else if(!soundEmpty)
            {
                // The comparison ignores case; a missing audio store also counts as changed.
                if(!s1.equalsIgnoreCase(s) || !AppStorage.getInstance().hasSponsorAudio())
                {
                    action = 1;
                }
            } else if(!oldSoundEmpty)
            {
                action = 2;
            }
            switch(action)
            {
                case 1:
                    if(!UnitFormatter.isEmpty(s))
                    {
                        AppStorage.getInstance();
                        AppStorage.deleteSponsorAudioStore();
                    }
                    if(!UnitFormatter.isEmpty(s1))
                    {
                        // Byte 6 is the stream type that handleStream forwards to the media
                        // player.
                        MediaPlayerThread.play(s1, AppConfig.getAudioMimeType(), (byte)6);
                        break;
                    }
                    return;
                case 2:
                    AppStorage.getInstance();
                    AppStorage.deleteSponsorAudioStore();
                    return;
                default:
                    return;
            }
        }
        catch(Exception _ex) { }
    }

    /**
     * A reply with a status only replaces the route list, after any current route is cleared.
     * Otherwise the first item is the route result: kind 4 also shows its route and records its
     * request id from the event offset, and the segments, when present, become the list. A route
     * computed in the background (not in the foreground) resumes navigation at once.
     */
    private void handleRoute(AdGroup event)
    {
        try
        {
            if(event.listener != null)
            {
                if(currentRoute != null)
                {
                    clearRoute(false);
                }
                mapTracker.setSegments(event.items, event.listener, event.count, event.span);
                return;
            }
            currentRoute = (RouteResult)event.items[0];
            if(event.kind == 4)
            {
                mapTracker.setSegments(currentRoute.route, event.listener, event.count, event.span);
                routeRequestId = event.offset;
            }
            if(currentRoute.segments != null && currentRoute.segments.length > 0)
            {
                mapTracker.setSegments(currentRoute.segments, event.listener, event.count, event.span);
                if(!inForeground)
                {
                    resumeRoute();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies the premium state from the first item. Change 0 with state 1 sets functionality -3
     * and state 0, and asks once for the country-specific premium resource. State 0 with a change
     * below -1 that differs from functionality asks once for provisioning data. State 1 records
     * functionality, may request ads and switches brand when the country id differs. The account
     * state always ends equal to the reply's.
     */
    private void handlePremium(AdGroup event)
    {
        FlagSet flags = (FlagSet)event.items[0];
        levelCode = flags.itemId;
        int change = flags.functionality;
        int newState = flags.state;
        if(change == 0 && newState == 1)
        {
            functionality = -3;
            state = 0;
            if(!premiumShown)
            {
                premiumShown = true;
                resourceNames.put(new Integer(73), new StringBuffer().append("PREMIUM_SERVICES_Israel_").append(flags.countryId).toString());
                sendCommands(new int[] {
                    73
                });
            }
            return;
        }
        switch(newState)
        {
            case 0:
                // For example, a change of -2 while functionality is -1 records -2 and asks for
                // PROVISION_DATA_-2, unless resource 65 is already provisioned.
                if(change < -1 && change != functionality)
                {
                    functionality = change;
                    state = 0;
                    if(!isProvisioned(65) && !provisionShown)
                    {
                        resourceNames.put(new Integer(65), new StringBuffer().append("PROVISION_DATA_").append(functionality).toString());
                        provisionShown = true;
                        sendCommands(new int[] {
                            65
                        });
                    }
                }
                break;
            case 1:
                functionality = change;
                state = 1;
                // The ads request goes out once, only after the first run and when the ads check
                // for code 2010000 does not return -1.
                if(!firstRun && !adsRequested && checkAllowed(2010000) != -1)
                {
                    sendSmsRequest(";Mode=Ads", 9, 34);
                    adsRequested = true;
                }
                // A new brand rebuilds the keys and then announces the change with event 33 on
                // later runs, or asks for the default regional settings on a first run. It asks
                // for the version and marks the brand version unknown ("-1"), so brand data is
                // fetched again.
                if(settings.brandId != flags.countryId)
                {
                    settings.brandId = flags.countryId;
                    buildResourceKeys();
                    if(!firstRun)
                    {
                        dispatchEvents(new AdGroup[] {
                            new AdGroup(33, new StringRecord[] {
                                new StringRecord(null, -1)
                            }, null)
                        }, -1);
                    } else if(state == 1)
                    {
                        sendCommands(new int[] {
                            66
                        });
                    }
                    if(state == 1)
                    {
                        sendCommands(new int[] {
                            9
                        });
                    }
                    settings.brandVersion = "-1";
                    settings.brandId = flags.countryId;
                    AppStorage.getInstance().saveProfile(settings);
                }
                break;
            default:
                break;
        }
        state = flags.state;
    }

    /**
     * -1 when no map host exists; otherwise the host's own status, where 2 enables pushes and
     * deviation checks.
     */
    public final int getMapStatus()
    {
        if(mapHost != null)
        {
            return mapHost.getStatus();
        }
        return -1;
    }

    public final void routeTo(PlaceRecord from, PlaceRecord to, boolean automatic)
    {
        routeTo(from, to, automatic, 1);
    }

    /**
     * Requests a route between the locations of from and to. Mode 1 starts a new route request and
     * a new route list, while other modes page the existing list. Manual routes use the list's
     * scroll and page size. Automatic routes (routeType 0) fetch 500 items from offset 0 under
     * position 36, and may queue a sound on the media player.
     */
    public final void routeTo(PlaceRecord from, PlaceRecord to, boolean automatic, int mode)
    {
        String as[];
        // When a stats entry with id 5 exists, two stat commands (14 and 5) are recorded for it
        // before the route goes out.
        if((as = listStore.findEntry(5)) != null)
        {
            listStore.sendSlotCommand(settings.tagLine, as[0], 14, 1L, Integer.parseInt(as[2]));
            listStore.sendSlotCommand(settings.tagLine, as[0], 5, 1L, Integer.parseInt(as[2]));
        }
        Location start = from.getExtraData();
        Location end = to.getExtraData();
        int routeType = automatic ? 0 : 1;
        int heading = -1;
        // The GPS heading is sent only when the route starts at the GPS position. Otherwise -1 is
        // sent. A value above 360 is reduced modulo 360, so 370 becomes 10.
        if("GPSPos".equals(currentItem.categoryCode) && ((heading = (int)getBearing()) < 0 || heading > 360))
        {
            heading %= 360;
        }
        byte zone = start.getZone();
        if(mode == 1)
        {
            routeRequestId = nextRequestId();
            // The route list's page size comes from settings.soundB, which must therefore hold a
            // number.
            mapTracker = new RouteList(Integer.parseInt(settings.soundB));
        }
        mapTracker.setMode(mode);
        // The last two values are the via width and height (B's route block); with the width 0
        // no via point is sent, so the height is 0 as well.
        if(!automatic)
        {
            commandQueue.addMessage(requestFactory.buildRouteRequest(start, end, mapTracker.scrollOffset, mapTracker.pageSize, routeRequestId, routeType, heading, zone, 0, 0));
            return;
        }
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildRouteRequest(start, end, 0, 500, routeRequestId, routeType, heading, zone, 0, 0)).position = 36;
        // Position 36 marks an automatic route, the one that onClose requests during navigation.
        commandQueue.addMessage(httpRequestInfo);
        // A prompt is queued only in layout 2, in the foreground, and for brand 1.
        if(settings.layoutType == 2 && inForeground && settings.brandId == 1)
        {
            MediaPlayerThread.getInstance().queueIndex(52);
        }
    }

    /**
     * Set while the voice pack downloads (MediaPlayerThread); the screens then show its progress.
     */
    public final void setMuted(boolean flag)
    {
        muted = flag;
    }

    /**
     * Stops the communication workers; Communicator calls it after a successful request in
     * offline mode.
     */
    public final void shutdown()
    {
        commandQueue.stopWorkers();
    }

    /**
     * Saves state before the app stops or pauses. With flag set it also records a sponsor event,
     * waits up to 15 s for reports to be acknowledged, saves the history and stops the workers;
     * without it only settings are saved. After a fatal error only the shutdown runs, and nothing
     * is saved.
     */
    public final void stop(boolean flag)
    {
        boolean lowMemory = AppConfig.isLowMemory();
        if(flag)
        {
            if(AppStorage.getInstance().loadSponsorPortrait() != null && !UnitFormatter.isEmpty(settings.sponsorId))
            {
                listStore.recordEvent(7);
            }
            flushReports(flag);
        }
        if(fatalError)
        {
            // On low-memory devices the map host is disconnected before the workers stop.
            if(lowMemory && mapHost != null)
            {
                mapHost.disconnect();
            }
            commandQueue.stopWorkers();
            clearStores();
            return;
        }
        if(routeManager != null)
        {
            AppStorage.getInstance().saveSettings(routeManager.getCenter());
        }
        // getValidPositionOrDefault is called for its effect of recording the last good position.
        settings.setLastPosition(getValidPositionOrDefault());
        if(flag)
        {
            if(placesHolder != null && placesHolder.size() > 0)
            {
                AppStorage.getInstance().saveHistory(placesHolder);
            }
            if(lowMemory && mapHost != null)
            {
                mapHost.disconnect();
            }
            commandQueue.stopWorkers();
        }
        AppStorage.getInstance().saveProfile(settings);
        AppStorage.getInstance().saveStatistics(languageSettings);
    }

    /**
     * Builds the report text as the count followed by "#n#" and each text. For example, reports
     * "a" and "b" give "2#1#a#2#b". Returns null for a null or empty array.
     */
    private static String formatReports(TextRecord reports[])
    {
        if(reports != null && reports.length > 0)
        {
            String s = "";
            for(int i = 0; i < reports.length; i++)
            {
                String s1 = new StringBuffer().append("#").append(i + 1).append("#").toString();
                s = new StringBuffer().append(s).append(s1).append(reports[i].text).toString();
            }
            return new StringBuffer().append(reports.length).append(s).toString();
        }
        return null;
    }

    /**
     * Sends the reports as a ping with position 35. With wait, it polls every 500 ms until
     * applyReportAcks clears reportsPending or 15000 ms pass, whichever is first.
     */
    private void sendReports(TextRecord reports[], boolean wait)
    {
        reportsPending = true;
        String s;
        if(reports != null && (s = formatReports(reports)) != null && sendUrlCommand(s, 35) && wait)
        {
            long start = System.currentTimeMillis();
            try
            {
                // waits up to 15 seconds for the server to acknowledge the reports
                while(reportsPending && System.currentTimeMillis() - start < 15000L)
                {
                    Thread.sleep(500L);
                }
            }
            catch(Exception e) { }
        }
    }

    /**
     * Decides the first screen once and caches it. A first run, or a start with no place stored
     * under 1040000, gives 101. A start with a stored place gives 1021. When started is already
     * set and this is not a first run, 0 is returned and nothing is cached.
     */
    public final int getStartupCode()
    {
        if(startupCode != 0)
        {
            return startupCode;
        }
        initBlackBerryMenu();
        PlaceRecord place = null;
        try
        {
            // A value of another type under 1040000 counts as no place.
            place = (PlaceRecord)getValue(1040000);
        }
        catch(ClassCastException classcastexception) { }
        if(firstRun)
        {
            startupCode = 101;
        }
        if(!started)
        {
            startupCode = place == null ? 101 : 1021;
        }
        return startupCode;
    }

    /**
     * One startup step for runs after the first, returning a step code or 0. The sponsorship
     * request is sent once, and stored sponsor audio is queued then. A friends location request
     * goes out when connected. State 0 with unknown functionality returns 115. State 1 before
     * start returns the startup code. Otherwise brand data is requested, or, once languages,
     * sounds, brand and dictionary are all ready, startup is marked complete.
     */
    private int tickWhenOnline()
    {
        if(isSmsEnabled() && AppStorage.getInstance().loadSettings() != null && state == 1 && !sponsorRequested)
        {
            sponsorRequested = true;
            if(AppStorage.getInstance().hasSponsorAudio())
            {
                MediaPlayerThread.getInstance().addToQueue(new String[] {
                    "sponsor_audio"
                });
                sponsorAudioQueued = true;
                listStore.recordEvent(10);
            }
            sendSmsRequest(";Mode=Sponsorship", 8, 33);
        }
        if(connectionState == 2 && !locationRequested)
        {
            sendLocationRequest();
        }
        if(state == 0 && functionality == -1)
        {
            brandRequested = false;
            return 115;
        }
        if(!started && Localizer.getInstance().loaded && state == 1)
        {
            return getStartupCode();
        }
        if(state == 1 && !brandRequested)
        {
            requestBrandData();
        } else if(languagesReady && soundsReady && brandRequested && !suspended && Localizer.getInstance().loaded && !initialized)
        {
            AppStorage.getInstance().saveStatistics(languageSettings);
            // stop(false) saves the map centre, last position, profile and statistics without
            // stopping the workers.
            stop(false);
            // Removing the dictionary marker lets a later dictionary version be fetched again
            // through case 33.
            resources.remove(new Integer(11));
            loaded = true;
            initialized = true;
        }
        return 0;
    }

    /**
     * One startup step for a first run. Once loaded, the stores are cleared and 101 is returned.
     * While the texts are not loaded yet but languages, sounds and cities are ready, the terms
     * screen (125) comes first if terms text exists, then registration (11611). When everything
     * including the map view is ready, state is saved and loaded is set, so the next call returns
     * 101.
     */
    private int tickWhenFirstRun()
    {
        try
        {
            if(loaded)
            {
                initialized = true;
                AppStorage.getInstance();
                AppStorage.deleteNonAmazeStores();
                return 101;
            }
            if(languagesReady && soundsReady && !Localizer.getInstance().loaded && hasCities())
            {
                // The localizer returns the key itself for a missing text, so a result equal to
                // "TermsOfUseBody" means there are no terms to show.
                if(!termsShown && !Localizer.getInstance().getString("TermsOfUseBody").equals("TermsOfUseBody") && !UnitFormatter.isEmpty(Localizer.getInstance().getString("TermsOfUseBody")))
                {
                    return 125;
                }
                if(!registrationShown)
                {
                    return 11611;
                }
            }
            if(state == 1 && languagesReady && soundsReady && brandRequested && !suspended && Localizer.getInstance().loaded && routeManager != null)
            {
                AppStorage.getInstance().saveStatistics(languageSettings);
                stop(false);
                resources.remove(new Integer(11));
                loaded = true;
                initBlackBerryMenu();
            }
            if(connectionState == 2 && !locationRequested)
            {
                sendLocationRequest();
            }
            if(state == 0 && functionality == -1)
            {
                brandRequested = false;
                return 115;
            }
            if(state == 1 && !brandRequested)
            {
                requestBrandData();
                return 0;
            }
            if(state != -1)
            {
                return 0;
            }
            return 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Polled during startup; returns the next step code, or 0 when nothing changes. A fatal error
     * shows the exit dialog and forces the ready flags, so the next call returns 0. Provisioned
     * premium data with something to offer returns 124 once. Otherwise the first-run or later-run
     * tick decides.
     */
    public final int nextStartupStep()
    {
        if(fatalError)
        {
            MainScreenManager.getInstance().currentScreen.showDialog(Localizer.getInstance().getString("EComProb"), -1, AppConstants.dialogIcon, new TreeNode(Localizer.getInstance().getString("MExit"), new Integer(305)), null, (byte)2, -1, false, true);
            initialized = true;
            suspended = false;
            started = true;
        }
        if(isReady())
        {
            return 0;
        }
        // Provisioning data (65) counts only when it has a profile link, an SMS button group, a
        // calling number or a message, or when functionality is -3.
        if(isProvisioned(65) && (hasProfile() || hasSmsButton() || hasMap() || hasMessage() || functionality == -3) && !premiumPromptShown)
        {
            brandRequested = false;
            premiumPromptShown = true;
            return 124;
        }
        if(isProvisioned(73) && settings.brandId == 1 && !premiumPromptShown)
        {
            brandRequested = false;
            premiumPromptShown = true;
            return 124;
        }
        if(!firstRun)
        {
            return tickWhenOnline();
        }
        return tickWhenFirstRun();
    }

    /**
     * Compares the received dictionary version with the stored one. When they differ, it records
     * the new one, marks the dictionary pending and requests it (11). The return value is always
     * -1.
     */
    private int updateDictionaryVersion()
    {
        if(resources == null)
        {
            return -1;
        }
        Object version = resources.get(new Integer(33));
        if(version == null)
        {
            return -1;
        }
        String s;
        if((s = (String)version) == null)
        {
            return -1;
        }
        if(!s.equals(settings.dictionaryVersion))
        {
            settings.dictionaryVersion = s;
            dictionaryPending = true;
            sendCommands(new int[] {
                11
            });
        }
        return -1;
    }

    /**
     * Only type 0 has a session; any other type gets an empty string.
     */
    public final String getSessionId(byte type)
    {
        if(type == 0)
        {
            return requestFactory.getSessionId();
        }
        return "";
    }

    public final String getSessionKey(byte type)
    {
        if(type == 0)
        {
            return requestFactory.buildHelloRequest();
        }
        return "";
    }

    public final String getCookie(byte type)
    {
        if(type == 0)
        {
            return requestFactory.cookie;
        }
        return "";
    }

    public final void setCookie(byte type, String cookie)
    {
        if(type == 0)
        {
            requestFactory.cookie = cookie;
        }
    }

    /**
     * Receives downloaded data by kind. Kind 0 is a server response passed to RequestManager with
     * its offset and position. Kind 1 is an image or, at position 34, an ad. Kind 5 is a sound.
     * Errors in the image, ad and sound paths are printed and dropped.
     */
    public final void handleMessage(ResourceRef ref)
    {
        if(ref.kind == 0)
        {
            requestFactory.handleResponse(ref.payload, ref.offset, ref.position);
            return;
        }
        if(ref.kind == 1)
        {
            try
            {
                if(ref.position == 34)
                {
                    int index;
                    // addData returns the ad's index, or a negative value when it is not to be
                    // shown.
                    if((index = adQueue.addData(ref.names, ref.payload)) <= -1)
                    {
                        return;
                    }
                    if(!adQueue.forced)
                    {
                        // A non-forced ad is shown only when none is showing, the ad check for
                        // code 2010000 is not 1 and the queue is active; a forced queue shows it
                        // at once.
                        if(!adQueue.isShowing() && checkAllowed(2010000) != 1 && adQueue.active)
                        {
                            adQueue.show(AppConstants.adIcon, true, index, false);
                        }
                        return;
                    }
                    adQueue.show(AppConstants.adIcon, true, index, false);
                } else
                {
                    ImageCache.getInstance();
                    ImageCache.storeImage(ref.names, ref.payload);
                }
                return;
            }
            catch(Throwable e)
            {
                e.printStackTrace();
                return;
            }
        }
        if(ref.kind == 5)
        {
            try
            {
                MediaPlayerThread.getInstance().storeSound(ref.names, ref.payload);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a download finishes or is dropped. Sound kinds (2 and 5) remove the named sound.
     * A finished ad (position 34) gets empty data, so the ad queue still receives an entry for
     * that name.
     */
    public final void handleMessageDone(ResourceRef ref)
    {
        if(ref.kind == 2 || ref.kind == 5)
        {
            try
            {
                MediaPlayerThread.getInstance().removeSound(ref.names);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        if(ref.position == 34)
        {
            try
            {
                adQueue.addData(ref.names, new byte[0]);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a place from SMS fields. Index 1 is longitude, 2 latitude and 3 the title. The
     * coordinates are converted to UTM x, y, zone and a south flag (utm[3] == 1). Returns null
     * unless a grid width is set and the check for code 2100000 returns 1.
     */
    private PlaceRecord parseSmsItem(String[] fields)
    {
        if(settings.gridWidth != 0 && checkAllowed(2100000) == 1)
        {
            double longitude = Double.parseDouble(fields[1]);
            double latitude = Double.parseDouble(fields[2]);
            long[] utm = new long[4];
            UtmConverter.toUtm(latitude, longitude, utm, 0);
            Location location;
            (location = new Location()).x = (int)utm[0];
            location.y = (int)utm[1];
            location.setZone((byte)(int)utm[2]);
            location.setSouth(utm[3] == 1L);
            PlaceRecord place;
            (place = new PlaceRecord()).extraData = location;
            place.title = fields[3];
            place.setCategoryCode("ItemFromSms");
            return place;
        }
        return null;
    }

    /**
     * Handles an incoming text of the form "LNT#type#fields", with the prefix compared ignoring
     * case. Type 1 adds a shared place to history and opens screen 10227. Type 2 makes it the
     * route destination and opens 1121. Type 3 with exactly two more non-empty fields sends them
     * as user name and password. Any parse error ends silently.
     */
    private void handleSms(String text, String sender)
    {
        try
        {
            if(UnitFormatter.isEmpty(text))
            {
                return;
            }
            String as[];
            if((as = UnitFormatter.splitToStrings(text, '#')) == null || as.length == 0)
            {
                return;
            }
            if(!as[0].equalsIgnoreCase("LNT"))
            {
                return;
            }
            // The fields after the prefix are shifted down, so as1[0] is the type and parseSmsItem
            // reads coordinates from indexes 1 and 2.
            String as1[] = new String[as.length - 1];
            for(int j = 0; j < as1.length; j++)
            {
                as1[j] = as[j + 1];
            }
            switch(Integer.parseInt(as1[0]))
            {
                case 1:
                {
                    smsItem = parseSmsItem(as1);
                    if(smsItem == null)
                    {
                        return;
                    }
                    String s1 = Localizer.getInstance().getString("SMSParsingMessage");
                    // {0} in the localized message becomes the place title and {1} the sender,
                    // each on its own line, and the result becomes the place's title.
                    s1 = UnitFormatter.replaceAll(s1, "{0}", new StringBuffer().append("\n").append(smsItem.getTitle()).append("\n").toString());
                    s1 = UnitFormatter.replaceAll(s1, "{1}", new StringBuffer().append("\n").append(sender.trim()).toString());
                    smsItem.title = s1;
                    addToList(smsItem);
                    MediaPlayerThread.getInstance().queueIndex(64);
                    MainScreenManager.getInstance().switchScreen(10227);
                    return;
                }
                case 2:
                    pendingItem = parseSmsItem(as1);
                    if(pendingItem == null)
                    {
                        return;
                    }
                    addToList(pendingItem);
                    MediaPlayerThread.getInstance().queueIndex(64);
                    MainScreenManager.getInstance().switchScreen(1121);
                    return;
                case 3:
                    if(as1.length == 3 && !UnitFormatter.isEmpty(as1[1]) && !UnitFormatter.isEmpty(as1[2]))
                    {
                        sendNamedCommand(as1[1], as1[2], true);
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        catch(Exception e) { }
    }

    public final int count()
    {
        return 0;
    }

    /**
     * Periodic work. It handles a stored incoming text once started with state 1 and not on screen
     * 1025, runs the auto-refresh and timer checks, recalculates the route in layout 2 when the
     * refresh interval has passed, polls ads at most once a second, checks nearby points while
     * tracking, and sends a location push when the push interval has passed.
     */
    public final void reset()
    {
        long now = System.currentTimeMillis();
        if(midlet.lastMessageText != null && started && state == 1 && MainScreenManager.getInstance().currentScreenId != 1025)
        {
            handleSms(midlet.lastMessageText, midlet.senderAddress);
            // The text is cleared after handling, so it is processed once.
            midlet.lastMessageText = null;
        }
        checkAutoRefresh();
        updateTimers(now);
        long l;
        // Recalculation needs lastRouteCheck to be non-zero, no active navigation, a running
        // navigator, layout 2, a positive interval and lastTransition above 900. An interval of 5
        // minutes, for example, gives 300000 ms.
        if(lastRouteCheck > 0L && !isNavigating() && !isPaused() && settings.layoutType == 2 && (l = settings.refreshInterval * 60 * 1000) > 0L && now - lastRouteCheck > l && lastTransition > 900)
        {
            lastRouteCheck = now;
            MediaPlayerThread.getInstance().queueIndex(135);
            onClose();
        }
        if(getResourceCache().active && now - lastAdCheck > 1000L)
        {
            lastAdCheck = now;
            if(AppConfig.isSupported() && !needsRefresh())
            {
                getResourceCache().requestNext();
            }
        }
        // The deviation check runs when tracking is allowed (code 2001000 returns 1), during
        // navigation or map status 2, with auto-save on and a tracking service set.
        if(checkAllowed(2001000) == 1 && (isNavigating() || getMapStatus() == 2) && settings.autoSave && !UnitFormatter.isEmpty(settings.trackingServiceId))
        {
            checkRouteDeviation();
        }
        int pushInterval;
        // A push interval of -1 disables pushes. Otherwise, with 2 minutes for example, a push
        // goes out once 120000 ms have passed since the last one.
        if((pushInterval = settings.pushIntervalMinutes) != -1 && now - lastPushTime > pushInterval * 60 * 1000)
        {
            requestPush(false);
        }
    }

    /**
     * Resets the queue's timers no more often than Communicator.minIntervalMs.
     */
    private void updateTimers(long now)
    {
        if(commandQueue != null && now - lastTimerReset > Communicator.minIntervalMs)
        {
            commandQueue.resetTimers();
            lastTimerReset = now;
        }
    }

    /**
     * Announces cached points on the road ahead. Points count when their heading is within 22
     * degrees of the bearing, with wrap at 360 (bearing 350 and slot 5 give a difference of 345,
     * which passes), and when they lie in front of the car. The closest point inside 5 times the
     * speed gets alert 2 and sound index 150. The closest not-yet-alerted point inside 30 times
     * the speed gets alert 1 and index 53. At speed 20 these limits are 100 and 600.
     */
    private void checkRouteDeviation()
    {
        Location position = getCurrentPosition();
        CellKey ahead = null;
        CellKey nearest = null;
        int aheadDistance = Integer.MAX_VALUE;
        int nearestDistance = Integer.MAX_VALUE;
        int speed = getSpeed();
        int bearing = (int)(getBearing() + 0.5);
        int aheadLimit = speed * 30;
        int nearLimit = speed * 5;
        double radians;
        double sin = Math.sin(radians = Math.toRadians(getBearing()));
        double cos = Math.cos(radians);
        // A new point list is requested when the car has moved more than 3625 from the last
        // refresh position and none is pending.
        if(!positionRequested && (lastAddedPosition == null || lastAddedPosition.distanceTo(position) > 3625.0))
        {
            refreshPositions(false);
        }
        // Below speed 6, or in quiet mode, no point is checked or announced.
        if(speed >= 6 && !settings.quietMode)
        {
            CellKey points[];
            if((points = cachedPoints) != null)
            {
                for(int i = 0; i < points.length; i++)
                {
                    // Points already at alert 2 are skipped, so each point gets its near alert
                    // once.
                    if(points[i].alertState != 2)
                    {
                        int diff;
                        if(points[i].slot != -1)
                        {
                            // A slot of -1 means the point has no heading and passes the direction
                            // test for any bearing.
                            diff = Math.abs(points[i].slot - bearing);
                        } else
                        {
                            diff = 0;
                        }
                        double[] offset;
                        // only points in the direction of travel count
                        if((diff <= 22 || diff >= 338) && (offset = position.offsetTo(points[i].cell))[0] * sin + offset[1] * cos > 0.0)
                        {
                            int d;
                            // A point inside the near limit is taken as the nearest; otherwise,
                            // only a point never alerted (state 0) can become the one ahead.
                            if((d = (int)(Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1]) + 0.5)) < nearLimit && d < nearestDistance)
                            {
                                nearest = points[i];
                                nearestDistance = d;
                            } else if(points[i].alertState == 0 && d < aheadLimit && d < aheadDistance)
                            {
                                ahead = points[i];
                                aheadDistance = d;
                            }
                        }
                    }
                    // Alerts expire after 600000 ms, after which the point can be announced again.
                    if(points[i].alertState != 0 && System.currentTimeMillis() - points[i].alertTime >= 600000L)
                    {
                        points[i].alertState = 0;
                    }
                }
            }
            if(nearest != null)
            {
                nearest.alertTime = System.currentTimeMillis();
                nearest.alertState = 2;
                MediaPlayerThread.getInstance().queueIndex(150);
            }
            if(ahead != null)
            {
                ahead.alertTime = System.currentTimeMillis();
                ahead.alertState = 1;
                MediaPlayerThread.getInstance().queueIndex(53);
            }
        }
    }

    /**
     * Queues index 66 on the media player when not navigating, a refresh is needed or the user is
     * tracked, the map status is not 2, at least 10000 ms have passed and routeSent is still
     * clear. It then sets routeSent, so later calls do nothing while it stays set.
     */
    public final synchronized void checkAutoRefresh()
    {
        long currentTime = System.currentTimeMillis();
        if(!isNavigating() && (needsRefresh() || isRouteActive()) && getMapStatus() != 2 && currentTime - lastSnapshotTime >= 10000L && !routeSent)
        {
            try
            {
                lastSnapshotTime = currentTime;
                routeSent = true;
                MediaPlayerThread.getInstance().queueIndex(66);
            }
            catch(Exception _ex) { }
        }
    }

    public final boolean isRouteActive()
    {
        if(routeManager != null && routeManager.trackingUser)
        {
            return true;
        }
        return false;
    }

    /**
     * Only stream types 2, 3, 4 and 6 reach the media player; other types are dropped.
     */
    public static void handleStream(String s, InputStream inputstream, byte byte0)
    {
        if(byte0 == 2 || byte0 == 3 || byte0 == 6 || byte0 == 4)
        {
            MediaPlayerThread.getInstance().onStreamReady(inputstream, byte0);
        }
    }

    public final void enqueueMessage(ResourceRef ref)
    {
        commandQueue.addMessage(ref);
    }

    /**
     * Reads resource 34, which setStartPosition stores as a Location.
     */
    public final Location getViewCenter()
    {
        return (Location)resources.get(new Integer(34));
    }

    private String getVersionText()
    {
        return (String)resources.get(new Integer(9));
    }

    private String getMessageText()
    {
        return (String)resources.get(new Integer(10));
    }

    private boolean hasVersionKey()
    {
        if(resources.containsKey(new Integer(9)))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the GPS coordinate, which may be null. A coordinate that is not all-zero (x, y and
     * zone) is also recorded as the last position.
     */
    public final Location getCurrentPosition()
    {
        Location position;
        if((position = mapHost.getGpsFix().coord) != null && (position.x != 0 || position.y != 0 || position.getZone() != 0))
        {
            settings.setLastPosition(position);
        }
        return position;
    }

    public final boolean isOnRoute()
    {
        // Uses the scale of the first route segment as the segment index, so the map view must
        // hold at least one segment.
        return mapHost.isOnSegment((int)routeManager.routeSegments[0].scale);
    }

    public final int getSpeed()
    {
        return mapHost.getGpsFix().speed;
    }

    public final double getBearing()
    {
        return mapHost.getGpsFix().azimuth;
    }

    public final GpsFix getGpsFix()
    {
        return mapHost.getGpsFix();
    }

    public final SatelliteSet getSatellites()
    {
        return mapHost.getSatellites();
    }

    public final void showRouteList()
    {
        setRoutePoints(currentRoute.points, 20);
    }

    /**
     * Sends the points to the map host and turns on user tracking in the view.
     */
    private void setRoutePoints(Location points[], int type)
    {
        mapHost.setRoute(points, type);
        routeManager.setTracking(true);
    }

    public final boolean isNavigating()
    {
        return mapHost.isNavigating();
    }

    /**
     * Configures the GPS source from AppConfig.getTimeout. Mode 0 does nothing. Mode 1 needs a
     * non-empty name. Mode 2 falls back to "internal". Mode 3 always uses "comm:AT5". The host is
     * opened while holding the queue lock. The name is saved to the profile when flag is set or
     * the mode is 2 or 3.
     */
    public final void setLocation(String s, boolean flag)
    {
        int mode;
        switch(mode = AppConfig.getTimeout())
        {
            case 0:
                return;
            case 1:
                if(UnitFormatter.isEmpty(s))
                {
                    return;
                }
                break;
            case 2:
                if(UnitFormatter.isEmpty(s))
                {
                    s = "internal";
                }
                break;
            case 3:
                s = "comm:AT5";
                break;
            default:
                break;
        }
        if(mapHost != null)
        {
            mapHost.configure(mode, s);
            synchronized(commandQueue.lock)
            {
                mapHost.open();
            }
        }
        if(flag || mode == 2 || mode == 3)
        {
            settings.cellTitle = s;
            AppStorage.getInstance().saveProfile(settings);
        }
    }

    public final void stopTracking()
    {
        if(mapHost != null)
        {
            mapHost.disconnect();
        }
        routeManager.setTracking(false);
    }

    public final boolean isMapReady()
    {
        if(mapHost == null)
        {
            return true;
        }
        return mapHost.isIdle();
    }

    /**
     * Looks up by the screen's id in the same table as getValue.
     */
    public final Object getEvent(Screen screen)
    {
        return objectStore.get(new Integer(screen.screenId));
    }

    public final Object getValue(int i)
    {
        return objectStore.get(new Integer(i));
    }

    /**
     * A null value removes the key, since Hashtable does not accept null values.
     */
    public final void setValue(int i, Object obj)
    {
        if(obj == null)
        {
            objectStore.remove(new Integer(i));
            return;
        }
        objectStore.put(new Integer(i), obj);
    }

    private void initStore()
    {
        objectStore = new Hashtable();
    }

    public final boolean isMidletPaused()
    {
        return midlet.paused;
    }

    public final int getRouteSpeed()
    {
        return routeManager.scale;
    }

    private void loadSessionCache()
    {
        placesHolder = AppStorage.getInstance().loadHistory();
    }

    /**
     * Recalculates the route to pendingItem from the navigator's last fix, consuming it, or from
     * the best known position. refreshState(false) marks the work as background, so handleRoute
     * restarts navigation when the route arrives. The navigator is restarted at the end.
     */
    public final void onClose()
    {
        Location position;
        if(navigator.lastFix != null)
        {
            position = new Location(navigator.lastFix);
            navigator.clearLastFix();
        } else
        {
            position = getValidPositionOrDefault();
        }
        PlaceRecord place;
        (place = new PlaceRecord()).extraData = position;
        refreshState(false);
        routeTo(place, pendingItem, true, 1);
        currentItem.extraData = position;
        navigator.restart();
    }

    /**
     * Clears the stored key and segment events, sets the foreground flag and restarts the
     * recalculation timer. In the foreground with auto-recalculation on, a pending recalculation
     * is dropped.
     */
    private void refreshState(boolean flag)
    {
        lastTransition = -1;
        lastMapEvent = -1;
        pendingEvent = null;
        pendingEvent2 = null;
        inForeground = flag;
        lastRouteCheck = System.currentTimeMillis();
        if(inForeground && settings.autoRecalc && autoRecalcPending)
        {
            autoRecalcPending = false;
        }
    }

    /**
     * Returns to the normal map: foreground, no tracking, navigation stopped on the host and
     * navigator, and quiet mode off in the shared game settings.
     */
    public final void onShow()
    {
        refreshState(true);
        routeManager.setTracking(false);
        if(mapHost != null)
        {
            mapHost.stopNavigation();
        }
        if(navigator != null)
        {
            navigator.stop();
        }
        MainScreenManager.getInstance().game.settings.quietMode = false;
    }

    public final void onKey(int i, int j, int k)
    {
        homeId = i;
        lastTransition = j;
        lastMapEvent = k;
    }

    public final void onSelect(RoadSegment current, RoadSegment next)
    {
        pendingEvent = current;
        pendingEvent2 = next;
    }

    /**
     * Creates the navigator on first use and starts it. In the foreground, lastSnapshotTime is
     * zeroed so checkAutoRefresh can act immediately. inForeground is set only after start, so
     * start sees the previous value.
     */
    public final void resumeRoute()
    {
        if(navigator == null)
        {
            navigator = new RouteTracker(this, this);
        }
        lastRouteCheck = System.currentTimeMillis();
        navigator.start(inForeground);
        if(inForeground)
        {
            lastSnapshotTime = 0L;
            checkAutoRefresh();
        }
        routeManager.setTracking(true);
        inForeground = true;
    }

    public final void addTracker(ViewListener listener)
    {
        if(navigator != null)
        {
            navigator.addListener(listener);
        }
    }

    public final void removeTracker(ViewListener listener)
    {
        if(navigator != null)
        {
            navigator.removeListener(listener);
        }
    }

    /**
     * Stops the navigator and host navigation. Setting lastRouteCheck to 0 turns off the periodic
     * recalculation in reset. The cached points are dropped when the map status is then 1.
     */
    public final void pauseRoute()
    {
        lastRouteCheck = 0L;
        if(navigator != null)
        {
            navigator.stop();
        }
        refreshState(true);
        routeManager.setTracking(false);
        if(mapHost.isNavigating())
        {
            mapHost.stopNavigation();
            if(getMapStatus() == 1)
            {
                cachedPoints = null;
            }
        }
    }

    public final void suspendRoute()
    {
        if(navigator != null)
        {
            navigator.pause();
        }
        routeManager.setTracking(false);
    }

    public final void resumeSession()
    {
        if(navigator != null)
        {
            navigator.resume();
        }
        routeManager.setTracking(true);
    }

    public final boolean hasPendingEvent()
    {
        if(pendingEvent != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Without a navigator, navigation counts as paused.
     */
    public final boolean isPaused()
    {
        if(navigator != null)
        {
            return navigator.paused;
        }
        return true;
    }

    /**
     * True when a segment event waits and navigation is running, or when work runs in the
     * background.
     */
    public final boolean needsRefresh()
    {
        if(hasPendingEvent() && !isPaused() || !inForeground)
        {
            return true;
        }
        return false;
    }

    public final void increaseDemoSpeed(int offset)
    {
        if(mapHost != null)
        {
            mapHost.accelerateDemo(offset);
        }
    }

    public final void decreaseDemoSpeed(int offset)
    {
        if(mapHost != null)
        {
            mapHost.brakeDemo(offset);
        }
    }

    public final int getDemoSpeed()
    {
        if(mapHost != null)
        {
            return mapHost.getDemoSpeed();
        }
        return 0;
    }

    /**
     * Sends raw text as message type 1 with no name.
     */
    public final void sendText(String s)
    {
        commandQueue.addMessage(new ResourceRef("", s, (byte)1));
    }

    public final void sendTextWithType(String s, int i)
    {
        ResourceRef httpRequestInfo;
        (httpRequestInfo = new ResourceRef("", s, (byte)1)).position = i;
        commandQueue.addMessage(httpRequestInfo);
    }

    public final void sendBytes(String s, byte byte0)
    {
        commandQueue.addMessage(new ResourceRef("", s, byte0));
    }

    /**
     * Makes location the start position. A null location is replaced by a fixed fallback. The
     * location is stored under resource 34 and saved, a new map view is created and centred on it,
     * and it becomes the last position if none is known. The sponsorship request goes out on a
     * first run. The map host is centred on the last position, which may differ from the start.
     */
    private void setStartPosition(Location location)
    {
        if(location == null)
        {
            location = Location.parse(new String[] {"441124", "4474508", "30", "0"}, 0);
        }
        resources.put(new Integer(34), location);
        AppStorage.getInstance().saveSettings(location);
        // A new map view replaces any earlier one, so setRoutePoints and tracking calls act on
        // this instance from here on.
        routeManager = new MapView(this);
        adQueue.refresh();
        routeManager.setViewCenter(location);
        if(settings.lastPosition == null || settings.lastPosition.isOrigin())
        {
            settings.setLastPosition(location);
        }
        if(isSmsEnabled() && firstRun && !sponsorRequested)
        {
            sponsorRequested = true;
            sendSmsRequest(";Mode=Sponsorship", 8, 33);
        }
        mapHost.setCenter(settings.lastPosition);
    }

    /**
     * Returns a new Location. A non-origin GPS fix is used and recorded. Otherwise the stored last
     * position is used, unless it is the origin, in which case the empty Location is returned.
     * With no stored position, the default position is used.
     */
    public final Location getValidPositionOrDefault()
    {
        Location position = new Location();
        if(mapHost != null && mapHost.getGpsFix() != null && mapHost.getGpsFix().coord != null)
        {
            position.copyFrom(mapHost.getGpsFix().coord);
            if(!position.isOrigin())
            {
                settings.setLastPosition(position);
                return position;
            }
        }
        if(settings.lastPosition != null)
        {
            if(!settings.lastPosition.isOrigin())
            {
                position.copyFrom(settings.lastPosition);
            }
        } else
        {
            position.copyFrom(getDefaultPosition());
        }
        return position;
    }

    public final String getResourceValue(int i)
    {
        return (String)resources.get(new Integer(i));
    }

    public final String removeResourceValue(int i)
    {
        return (String)resources.remove(new Integer(i));
    }

    /**
     * Sends a forecast request with a fresh form id and position 23.
     */
    public final void sendRegistration(ForecastItem item)
    {
        formRequestId = nextRequestId();
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildForecastRequest(item, formRequestId)).position = 23;
        commandQueue.addMessage(httpRequestInfo);
    }

    /**
     * Sends a command 7 update for item. The service id in settings.soundE becomes field 22, and
     * also the list id when no active request exists. Position 24.
     */
    public final void sendUpdate(ForecastItem item)
    {
        if(activeRequest == null)
        {
            activeRequest = new ListScroller(Integer.parseInt(settings.soundE));
        }
        item.setField(22, settings.soundE);
        activeRequest.setPendingItem(item);
        formRequestId = nextRequestId();
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildCommandRequest(activeRequest, 7, formRequestId)).position = 24;
        commandQueue.addMessage(httpRequestInfo);
    }

    /**
     * Queues a command request carrying the client info built from s, the country, region, locale,
     * service id and best known position. commandCode 34 marks an ad request: older ad requests
     * are removed, the ad queue is reset and screens get event 37 before it is sent.
     */
    public final void sendSmsRequest(String s, int action, int commandCode)
    {
        if(activeRequest == null)
        {
            activeRequest = new ListScroller(Integer.parseInt(settings.tagLine));
        }
        if(commandCode == 34)
        {
            commandQueue.removeMessagesByCode(commandCode);
            adQueue.reset();
            dispatchEvents(new AdGroup[] {
                new AdGroup(37, new StringRecord[] {
                    new StringRecord(null, -1)
                }, null)
            }, -1);
        }
        PlaceRecord place = new ForecastItem();
        Location location = getValidPositionOrDefault();
        place.extraData = location;
        // The ad queue also keeps the position the request was made for.
        getResourceCache().position = location;
        place.setField(12, buildClientInfo(false, s));
        place.setField(14, "MIME");
        place.setField(0, settings.country);
        place.setField(1, settings.region);
        place.codeKey = settings.locale;
        place.setField(22, settings.tagLine);
        activeRequest.setPendingItem(place);
        formRequestId = nextRequestId();
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildCommandRequest(activeRequest, action, formRequestId)).position = commandCode;
        commandQueue.addMessage(httpRequestInfo);
    }

    /**
     * Sends a text request for service s with position 26; a new active list is created for that
     * service when none exists.
     */
    public final void sendNamedCommandWithUser(String s, String s1, String s2)
    {
        if(activeRequest == null)
        {
            activeRequest = new ListScroller(Integer.parseInt(s));
        }
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildTextRequest(s, s1, s2, 0)).position = 26;
        commandQueue.addMessage(httpRequestInfo);
    }

    /**
     * Suspending sets the media player's play state to 1 and sends event 35; resuming sends event
     * 21.
     */
    public final void setSuspended(boolean flag)
    {
        suspended = flag;
        if(suspended)
        {
            MediaPlayerThread.getInstance().playState = 1;
            MainScreenManager.getInstance().handleCommand(new AdGroup(35, null, null));
            return;
        }
        MainScreenManager.getInstance().handleCommand(new AdGroup(21, null, null));
    }

    /**
     * JPEG mode 2 forces support on and mode 0 forces it off. Any other mode checks the platform's
     * content types for "image/jpeg" or "image/jpg".
     */
    private void detectJpeg()
    {
        String types[] = GeoRenderUtils.getSupportedContentTypes();
        int mode;
        if((mode = AppConfig.getJpegMode()) == 2)
        {
            jpegSupported = true;
            return;
        }
        if(mode == 0)
        {
            jpegSupported = false;
            return;
        }
        for(int i = 0; i < types.length; i++)
        {
            if(types[i].equals("image/jpeg") || types[i].equals("image/jpg"))
            {
                jpegSupported = true;
                return;
            }
        }
    }

    /**
     * Drops the route result and empties the route list. With clearPlaces, the start and
     * destination become null as well. Screen 113 is removed.
     */
    public final void clearRoute(boolean clearPlaces)
    {
        currentRoute = null;
        if(mapTracker != null)
        {
            mapTracker.setData(null, null, 0, 0);
        }
        if(clearPlaces)
        {
            currentItem = null;
            pendingItem = null;
        }
        routeRequestId = 0;
        MainScreenManager.getInstance().removeScreen(113);
    }

    /**
     * Deletes audio, dictionary, brand, map, history, favourite and report stores; errors are
     * printed and skipped. fatalError is set in all cases, so stop and nextStartupStep then treat
     * the run as failed.
     */
    public final void clearStores()
    {
        try
        {
            AppStorage storage;
            (storage = AppStorage.getInstance()).clearAudio();
            AppStorage.deleteDictionaryStore();
            storage.deleteNonAmazeStores();
            AppStorage.deleteMapStore();
            storage.deleteHistoryStore();
            storage.deleteFavoriteStore();
            storage.deleteBrandStore();
            AppStorage.deleteReportStore();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        fatalError = true;
    }

    /**
     * Builds the client-info string: "AppId=", the network code, then with full the client name,
     * state and a GUID created on first use. Then s, which callers pass as ";Mode=...", and the
     * brand id, functionality, language and phone type, each as ";Key=value".
     */
    public final String buildClientInfo(boolean full, String s)
    {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("AppId=");
        buffer.append(AppConfig.getNetworkCode());
        if(full)
        {
            buffer.append(";ClientName=");
            String s1;
            if((s1 = settings.getUserName()) != null)
            {
                buffer.append(s1);
            } else
            {
                buffer.append(settings.userAgent);
            }
            buffer.append(";State=");
            buffer.append(settings.region);
            if(guid == null)
            {
                guid = UnitFormatter.newGuid();
            }
            buffer.append(";Guid=");
            buffer.append(guid);
        }
        buffer.append(s);
        buffer.append(";BrandId=");
        buffer.append(settings.brandId);
        buffer.append(";Functionality=");
        buffer.append(functionality);
        buffer.append(";Language=");
        buffer.append(settings.getDefaultCharset());
        buffer.append(";PhoneType=");
        if(!UnitFormatter.isEmpty(AppConfig.getLocale()))
        {
            buffer.append(AppConfig.getLocale());
        } else
        {
            buffer.append("");
        }
        return buffer.toString();
    }

    /**
     * Creates the form only when create is set, and resets an existing form only when reload is
     * set; without create, null may be returned.
     */
    public final AdItem getFormData(boolean create, boolean reload)
    {
        if(formData == null)
        {
            if(create)
            {
                formData = new AdItem((byte)13);
            }
        } else if(reload)
        {
            formData.reset();
        }
        return formData;
    }

    /**
     * True when auto-locate is configured and a tag line (the sponsorship service id) is set.
     */
    public final boolean isSmsEnabled()
    {
        if(AppConfig.isAutoLocate() && !UnitFormatter.isEmpty(settings.tagLine))
        {
            return true;
        }
        return false;
    }

    /**
     * Both the cities resource and its application (routeReady) are needed.
     */
    private boolean hasCities()
    {
        if(resources.get(new Integer(3)) != null && routeReady)
        {
            return true;
        }
        return false;
    }

    /**
     * Restores the map start, the city history and the sponsor form from storage.
     */
    private void loadStoredData()
    {
        addLastPlace();
        loadSessionCache();
        saveAllFormFields();
    }

    /**
     * Fills the sponsor form from settings, but not the image and audio URLs, which
     * saveAllFormFields also copies.
     */
    private void saveFormFields()
    {
        if(isSmsEnabled())
        {
            AdItem form;
            (form = getFormData(true, true)).setField(25, settings.sponsorId);
            form.setField(26, settings.tagLine);
            form.setField(19, settings.sponsorName);
            form.setField(17, settings.sponsorPhone);
            form.setField(18, settings.sponsorAddress);
            form.setField(20, settings.sponsorWebUrl);
            form.setField(22, settings.sponsorSoundUrl);
        }
    }

    /**
     * Stores the new sound version, requests the sound base URL if it is missing and clears the
     * stored audio, so the sounds are downloaded again.
     */
    private void requestSoundData()
    {
        settings.soundVersion = (String)resources.get(new Integer(57));
        if(resources.get(new Integer(36)) == null)
        {
            sendCommands(new int[] {
                36
            });
        }
        AppStorage.getInstance().clearAudio();
    }

    /**
     * Also requests the sound file list when missing; case 36 or 64 of handleResource starts the
     * download once both are present.
     */
    public final void requestSounds()
    {
        requestSoundData();
        if(resources.get(new Integer(64)) == null)
        {
            sendCommands(new int[] {
                64
            });
        }
    }

    public final boolean isBusy()
    {
        if(commandQueue != null && commandQueue.paused)
        {
            return true;
        }
        return false;
    }

    public final void clearFirstRun()
    {
        firstRun = false;
    }

    /**
     * Parses "key=value" lines into hashtable. Lines without '=', with '=' last or with an empty
     * value are skipped. For example, "message=Hi\nlink=" stores only message. The full text is
     * saved as premium data even when nothing parsed.
     */
    private static void parseParams(Hashtable hashtable, String s)
    {
        String as[] = UnitFormatter.splitToStrings(s, '\n');
        for(int j = 0; j < as.length; j++)
        {
            int i;
            if((i = as[j].indexOf("=")) != as[j].length() - 1 && i != -1)
            {
                String key = as[j].substring(0, i);
                String value;
                if(!UnitFormatter.isEmpty(value = as[j].substring(i + 1)))
                {
                    hashtable.put(key, value);
                }
            }
        }
        AppStorage.getInstance().setPremium(s);
    }

    /**
     * Replaces premiumData with the parsed resource and tags it with the resource id, so
     * isProvisioned can tell 65 from 73; an empty or missing resource keeps the old table. An
     * "AmazePremium" entry also becomes the localized text under that key.
     */
    private void applyPremiumResource(int id)
    {
        String s;
        if(!UnitFormatter.isEmpty(s = (String)resources.get(new Integer(id))) && !s.equals("No resource"))
        {
            premiumData = new Hashtable();
            parseParams(premiumData, s);
            premiumData.put("PROV_PREM_RESOURCE_ID", new Integer(id));
            if(premiumData.get("AmazePremium") != null)
            {
                Localizer.getInstance().setText("AmazePremium", (String)premiumData.get("AmazePremium"));
            }
        }
    }

    /**
     * Each "key=value" line becomes a localized text; lines without '=' are skipped. The defaults
     * are then read back from those texts.
     */
    private void applySettings(String s)
    {
        String as[] = UnitFormatter.splitToStrings(s, '\n');
        for(int i = 0; i < as.length; i++)
        {
            int eq = as[i].indexOf("=");
            if(eq == -1)
            {
                continue;
            }
            String key = as[i].substring(0, eq);
            String value = as[i].substring(eq + 1);
            Localizer.getInstance().setText(key, value);
        }
        applyDefaults();
    }

    /**
     * Reads the default language, sound and measurement from localized texts in the form
     * "first^second". A text equal to its own key means it is absent. The language needs both
     * parts non-empty. The sound and measurement need a non-empty first part, and the
     * measurement's second part is parsed as the unit system. Statistics are reloaded first, so
     * these values overwrite the stored ones.
     */
    private void applyDefaults()
    {
        Localizer localizer = Localizer.getInstance();
        languageSettings = AppStorage.getInstance().loadStatistics();
        String lang[];
        if(!localizer.getString("default_lang").equals("default_lang") && !UnitFormatter.isEmpty((lang = UnitFormatter.splitToStrings(localizer.getString("default_lang"), '^'))[0].trim())
                && !UnitFormatter.isEmpty(lang[1].trim()))
        {
            languageSettings.language = new TreeNode(lang[0], new StringBuffer().append(lang[0]).append('^').append(lang[1]).toString());
            settings.languageCode = lang[1];
        }
        String sound[];
        if(!localizer.getString("default_sound").equals("default_sound")
                && !UnitFormatter.isEmpty((sound = UnitFormatter.splitToStrings(localizer.getString("default_sound"), '^'))[0].trim()))
        {
            languageSettings.soundLanguage = new TreeNode(sound[0], sound[1]);
        }
        String measurement[];
        if(!localizer.getString("default_measurement").equals("default_measurement")
                && !UnitFormatter.isEmpty((measurement = UnitFormatter.splitToStrings(localizer.getString("default_measurement"), '^'))[0].trim()))
        {
            settings.unitSystem = Integer.parseInt(measurement[1]);
        }
    }

    public final int getTickMode()
    {
        return 1;
    }

    /**
     * Applies the result of an account action by its position code (see sendAction), but only when
     * the event has no status. 28 and 30 set state 1, functionality 7 and brand 1. 29 sets state 1
     * and brand 1. 31 and 32 set state 0.
     */
    private void handleAccount(AdGroup event, int i)
    {
        if(event.listener == null)
        {
            switch(i)
            {
                case 28:
                case 30:
                    state = 1;
                    functionality = 7;
                    settings.brandId = 1;
                    return;
                case 29:
                    state = 1;
                    settings.brandId = 1;
                    return;
                case 31:
                case 32:
                    state = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Queues an account request whose position tells handleAccount how to apply the reply. Action
     * 1 with flag uses 28. Action 2 uses 30 with flag, else 29. Action 3 uses 32 with flag, else
     * 31. Other cases keep the position the builder set.
     */
    public final void sendAction(boolean flag, int i)
    {
        ResourceRef httpRequestInfo = requestFactory.buildAccountRequest(flag, i);
        switch(i)
        {
            case 1:
                if(flag)
                {
                    httpRequestInfo.position = 28;
                }
                break;
            case 2:
                if(flag)
                {
                    httpRequestInfo.position = 30;
                    break;
                }
                httpRequestInfo.position = 29;
                break;
            case 3:
                if(flag)
                {
                    httpRequestInfo.position = 32;
                    break;
                }
                httpRequestInfo.position = 31;
                break;
            default:
                break;
        }
        commandQueue.addMessage(httpRequestInfo);
    }

    /**
     * Returns the search (0), history (1) or route (2) cache, created on first use; any other
     * index gives null.
     */
    public final ListCache getLayer(int i)
    {
        switch(i)
        {
            case 0:
                if(searchCache == null)
                {
                    searchCache = new ListCache(i);
                }
                return searchCache;
            case 1:
                if(historyCache == null)
                {
                    historyCache = new ListCache(1);
                }
                return historyCache;
            case 2:
                if(routeCache == null)
                {
                    routeCache = new ListCache(2);
                }
                return routeCache;
            default:
                return null;
        }
    }

    /**
     * Replaces all three caches with empty ones, unlike applyBrandData, which nulls them for lazy
     * creation.
     */
    public final void resetLayers()
    {
        searchCache = new ListCache(0);
        historyCache = new ListCache(1);
        routeCache = new ListCache(2);
    }

    /**
     * Indexes other than 0 to 2 are ignored.
     */
    public final void setListCache(int i, ListCache cache)
    {
        switch(i)
        {
            case 0:
                searchCache = cache;
                return;
            case 1:
                historyCache = cache;
                return;
            case 2:
                routeCache = cache;
                break;
            default:
                break;
        }
    }

    /**
     * On the BlackBerry platform, a menu class is loaded by name and instantiated; any failure,
     * such as a missing class, is ignored.
     */
    private static void initBlackBerryMenu()
    {
        if(AppConfig.getPlatform().equalsIgnoreCase("blackberry"))
        {
            try
            {
                Class.forName("com.welvemex.blackberry.BBMenuItem").newInstance();
            }
            catch(Throwable _ex) { }
        }
    }

    /**
     * Stores the permission flags read by checkAllowed; note that ads are passed as denied and
     * stored inverted. Without premium, layout 2 falls back to layout 1.
     */
    public final void setAllowances(boolean sms, boolean adsDenied, boolean tracking, boolean premium, boolean provision, boolean feature)
    {
        smsAllowed = sms;
        adsAllowed = !adsDenied;
        trackingAllowed = tracking;
        premiumAllowed = premium;
        if(!premium && settings.layoutType == 2)
        {
            settings.layoutType = 1;
        }
        provisionAllowed = provision;
        featureAllowed = feature;
    }

    /**
     * Returns 1 when allowed, 0 when not, or -1 when the feature's service id is empty or "-1".
     * Codes without a service id use "-2", which always counts as set. Codes 2000100 and 2100000
     * return -1 unless demo or secure mode is on. An unknown code gives 0. For example, code
     * 2010000 with the tag line "-1" returns -1.
     */
    public final int checkAllowed(int code)
    {
        boolean allowed = false;
        String s = "-2";
        switch(code)
        {
            case 2000001:
                allowed = featureAllowed;
                break;
            case 2000010:
                s = settings.soundE;
                allowed = provisionAllowed;
                break;
            case 2000100:
                if(!AppConfig.isDemo())
                {
                    return -1;
                }
                allowed = premiumAllowed;
                break;
            case 2001000:
                s = settings.trackingServiceId;
                allowed = trackingAllowed;
                break;
            case 2010000:
                s = settings.tagLine;
                allowed = adsAllowed;
                break;
            case 2100000:
                if(!AppConfig.isSecure())
                {
                    return -1;
                }
                allowed = smsAllowed;
                break;
            default:
                break;
        }
        return resolveFlag(allowed, s);
    }

    /**
     * Like saveFormFields, but also copies the sponsor image and audio URLs into fields 14 and 15.
     */
    private void saveAllFormFields()
    {
        if(isSmsEnabled())
        {
            AdItem form;
            (form = getFormData(true, true)).setField(25, settings.sponsorId);
            form.setField(26, settings.tagLine);
            form.setField(19, settings.sponsorName);
            form.setField(17, settings.sponsorPhone);
            form.setField(18, settings.sponsorAddress);
            form.setField(20, settings.sponsorWebUrl);
            form.setField(22, settings.sponsorSoundUrl);
            form.setField(14, settings.sponsorImageUrl);
            form.setField(15, settings.sponsorAudioUrl);
        }
    }

    /**
     * Runs only when a reset was requested. The brand version is set to "-7" and the brand store
     * is deleted, so brand data is reloaded; the sponsor media URLs are cleared.
     */
    private void resetBrand()
    {
        if(resetRequested)
        {
            settings.brandVersion = "-7";
            AppStorage.getInstance().deleteBrandStore();
            if(!UnitFormatter.isEmpty(settings.sponsorImageUrl))
            {
                settings.sponsorImageUrl = "";
            }
            if(!UnitFormatter.isEmpty(settings.sponsorAudioUrl))
            {
                settings.sponsorAudioUrl = "";
            }
        }
    }

    /**
     * Puts place at the front of the stored favourite history. A place with no match is prepended
     * while the history is below the limit. A matching entry is dropped and the rest shift. For
     * example, history [A, B, C] with a match at B becomes [place, A, C]. A full history with no
     * match loses its last entry. An empty history gets place alone.
     */
    public final void addToList(PlaceRecord place)
    {
        if(place == null)
        {
            return;
        }
        TreeNode history[];
        if((history = AppStorage.getInstance().loadFavoriteHistory()) != null && history.length != 0)
        {
            int match;
            // Type code 14 matches on the primary fields; other places also use the additional
            // fields.
            if((match = findMatchIndex(history, place, place.typeCode == 14 ? primaryFieldIds : secondaryFieldIds)) == -1 && history.length < UnitSettings.defaultLimit)
            {
                PlaceRecord places[];
                (places = new PlaceRecord[history.length + 1])[0] = place;
                for(int i1 = 1; i1 < places.length; i1++)
                {
                    places[i1] = (PlaceRecord)history[i1 - 1].value;
                }
                AppStorage.getInstance().saveFavoriteHistory(places, true);
                return;
            }
            // Using the limit as the skip index means no entry is skipped, so the loop simply
            // stops one short and the last entry falls off.
            int skip = UnitSettings.defaultLimit;
            if(match != -1)
            {
                skip = match;
            }
            PlaceRecord places[];
            (places = new PlaceRecord[history.length])[0] = place;
            int k = 0;
            for(int l = 1; l < places.length; l++)
            {
                if(k == skip)
                {
                    k++;
                }
                places[l] = (PlaceRecord)history[k].value;
                k++;
            }
            AppStorage.getInstance().saveFavoriteHistory(places, true);
            return;
        }
        TreeNode single[];
        (single = new TreeNode[1])[0] = new TreeNode(place.getTitle(), place);
        AppStorage.getInstance().saveFavoriteHistory(new PlaceRecord[] {
            place
        }, true);
    }

    /**
     * Returns the index of the first stored place with the same fields as place and the same code
     * key (ignoring case), or -1 when none matches or history is null.
     */
    private static int findMatchIndex(TreeNode history[], PlaceRecord place, int fieldIds[])
    {
        if(history == null)
        {
            return -1;
        }
        for(int i = 0; i < history.length; i++)
        {
            PlaceRecord stored;
            if((stored = (PlaceRecord)history[i].value).sameFields(place) && stored.codeKey.equalsIgnoreCase(place.codeKey))
            {
                return i;
            }
            for(int j = 0; j < fieldIds.length; j++)
            {
                if(fieldIds[j] >= PlaceRecord.defaultFieldCount && place != null)
                {
                    place.getField(fieldIds[j]).equals(stored.getField(fieldIds[j]));
                }
            }
        }
        return -1;
    }

    /**
     * Builds the primary list as field ids 0 up to the default count, minus the excluded ids, and
     * the secondary list as the primary list plus every id from the default count up to the
     * forecast item's field count.
     */
    private void initIds()
    {
        Vector v = new Vector();
        for(int i = 0; i < PlaceRecord.defaultFieldCount; i++)
        {
            v.addElement(new Integer(i));
        }
        for(int i = 0; i < excludedIds.length; i++)
        {
            v.removeElement(new Integer(excludedIds[i]));
        }
        primaryFieldIds = new int[v.size()];
        for(int i = 0; i < v.size(); i++)
        {
            primaryFieldIds[i] = ((Integer)v.elementAt(i)).intValue();
        }
        for(int i = PlaceRecord.defaultFieldCount; i < ForecastItem.FIELD_COUNT; i++)
        {
            v.addElement(new Integer(i));
        }
        secondaryFieldIds = new int[v.size()];
        for(int i = 0; i < v.size(); i++)
        {
            secondaryFieldIds[i] = ((Integer)v.elementAt(i)).intValue();
        }
    }

    /**
     * -1 when the registration id is empty or "-1"; otherwise 1 when valid, 0 when not.
     */
    private static int resolveFlag(boolean valid, String registration)
    {
        int flag = -1;
        if(!UnitFormatter.isEmpty(registration) && !registration.equals("-1"))
        {
            if(valid)
            {
                flag = 1;
            } else
            {
                flag = 0;
            }
        }
        return flag;
    }

    /**
     * Handles an upgrade reply (kind 6). With state 1, the credentials are saved and a success
     * dialog is shown, returning 100, unless already notified or functionality did not change.
     * Otherwise a changed level shows a failure dialog, retries with the stored credentials and
     * sets the notified flag. All other cases return 0.
     */
    private int handleUpgrade(String s, String s1, int i, int j)
    {
        Localizer localizer = Localizer.getInstance();
        if(i == 6)
        {
            if(state == 1)
            {
                settings.userName = s;
                settings.password = s1;
                AppStorage.getInstance().saveProfile(settings);
                if(!Screen.upgradeNotified && pendingFunctionality != functionality)
                {
                    MediaPlayerThread.getInstance().queueIndex(64);
                    MainScreenManager.getInstance().currentScreen.showDialog(localizer.getString("MsgUpgradeWasSuccessfullyDone"), -1, AppConstants.dialogIcon, new TreeNode(localizer.getString("BOk"), new Integer(0)), null, (byte)5, j, false, true);
                    return 100;
                }
            } else if(pendingFunctionality != functionality)
            {
                MediaPlayerThread.getInstance().queueIndex(64);
                MainScreenManager.getInstance().currentScreen.showDialog(localizer.getString("MsgUpgradeWasNotSuccessfullyDone"), -1, AppConstants.dialogIcon, new TreeNode(localizer.getString("BOk"), new Integer(108)), null, (byte)2, j, false, true);
                if(!UnitFormatter.isEmpty(settings.getUserName()) && !UnitFormatter.isEmpty(settings.getPassword()))
                {
                    sendNamedCommand(settings.getUserName(), settings.getPassword(), false);
                }
                Screen.upgradeNotified = true;
            }
        }
        return 0;
    }

    /**
     * These checks read premiumData and are all false when it is null; each needs its text entries
     * to be non-empty.
     */
    public final boolean hasMessage()
    {
        if(premiumData == null)
        {
            return false;
        }
        if(!UnitFormatter.isEmpty((String)premiumData.get("message")))
        {
            return true;
        }
        return false;
    }

    public final boolean hasProfile()
    {
        if(premiumData == null)
        {
            return false;
        }
        String linkButton = (String)premiumData.get("link_button");
        String link = (String)premiumData.get("link");
        if(!UnitFormatter.isEmpty(linkButton) && !UnitFormatter.isEmpty(link))
        {
            return true;
        }
        return false;
    }

    public final boolean hasMap()
    {
        if(premiumData == null)
        {
            return false;
        }
        String callingButton = (String)premiumData.get("calling_phone_number_button");
        String callingNumber = (String)premiumData.get("calling_phone_number");
        if(!UnitFormatter.isEmpty(callingButton) && !UnitFormatter.isEmpty(callingNumber))
        {
            return true;
        }
        return false;
    }

    /**
     * True when premiumData came from resource i; loadPremiumData tags stored data as 73.
     */
    public final boolean isProvisioned(int i)
    {
        if(premiumData == null)
        {
            return false;
        }
        Integer integer;
        if((integer = (Integer)premiumData.get("PROV_PREM_RESOURCE_ID")) != null && integer.intValue() == i)
        {
            return true;
        }
        return false;
    }

    /**
     * Needs the SMS button plus at least one complete group of button, message, word and number:
     * subscribe, unsubscribe or password retrieval.
     */
    public final boolean hasSmsButton()
    {
        if(premiumData == null)
        {
            return false;
        }
        String s = (String)premiumData.get("sms_button");
        String s1 = (String)premiumData.get("subscribe_sms_button");
        String s2 = (String)premiumData.get("subscribe_sms_message");
        String s3 = (String)premiumData.get("subscribe_sms_word");
        String s4 = (String)premiumData.get("subscribe_sms_number");
        String s5 = (String)premiumData.get("unsubscribe_sms_button");
        String s6 = (String)premiumData.get("unsubscribe_sms_message");
        String s7 = (String)premiumData.get("unsubscribe_sms_word");
        String s8 = (String)premiumData.get("unsubscribe_sms_number");
        String s9 = (String)premiumData.get("retrieve_password_button");
        String s10 = (String)premiumData.get("retrieve_password_sms_message");
        String s11 = (String)premiumData.get("retrieve_password_sms_word");
        String s12 = (String)premiumData.get("retrieve_password_sms_number");
        if(!UnitFormatter.isEmpty(s) && (!UnitFormatter.isEmpty(s1) && !UnitFormatter.isEmpty(s2) && !UnitFormatter.isEmpty(s3) && !UnitFormatter.isEmpty(s4)
                || !UnitFormatter.isEmpty(s5) && !UnitFormatter.isEmpty(s6) && !UnitFormatter.isEmpty(s7) && !UnitFormatter.isEmpty(s8)
                || !UnitFormatter.isEmpty(s9) && !UnitFormatter.isEmpty(s10) && !UnitFormatter.isEmpty(s11) && !UnitFormatter.isEmpty(s12)))
        {
            return true;
        }
        return false;
    }

    /**
     * Restores the usual premium key after handlePremium has switched it to a country-specific
     * one.
     */
    public final void refreshPremiumTitle()
    {
        resourceNames.put(new Integer(73),
                new StringBuffer().append("PREMIUM_SERVICES_").append(settings.locale).append("_").append(settings.brandId).toString());
    }

    /**
     * prepare(false) fills listStore.pendingReports, which is then sent, waiting for the
     * acknowledgement when wait is set.
     */
    private void flushReports(boolean wait)
    {
        listStore.prepare(false);
        sendReports(listStore.pendingReports, wait);
    }

    public final boolean openUrl(String s, boolean flag)
    {
        return midlet.openUrl(s);
    }

    public final void sendSms(String s, int j, String s1, Screen screen)
    {
        commandQueue.sendSms(s, j, s1, screen);
    }

    /**
     * Parses stored premium text the same way as parseParams. Non-empty results are tagged as
     * resource 73. Returns true whenever stored text exists, even if no pair parsed.
     */
    private boolean loadPremiumData()
    {
        String s;
        if((s = AppStorage.getInstance().loadPremium()) != null && s.length() != 0)
        {
            String parts[] = UnitFormatter.splitToStrings(s, '\n');
            premiumData = new Hashtable();
            for(int i = 0; i < parts.length; i++)
            {
                int j;
                if((j = parts[i].indexOf("=")) != parts[i].length() - 1 && j != -1)
                {
                    String key = parts[i].substring(0, j);
                    String value;
                    if(!UnitFormatter.isEmpty(value = parts[i].substring(j + 1)))
                    {
                        premiumData.put(key, value);
                    }
                }
            }
            if(!premiumData.isEmpty())
            {
                premiumData.put("PROV_PREM_RESOURCE_ID", new Integer(73));
            }
            return true;
        }
        return false;
    }

    /**
     * Requests the friends list. Returns 0 when not in connection state 2 or no friends service is
     * set, 2 when the last request was less than 30000 ms ago, and 1 once a new request has
     * replaced any queued one under position 40.
     */
    public final int sendLocationRequest()
    {
        if(connectionState != 2)
        {
            return 0;
        }
        if(UnitFormatter.isEmpty(settings.friendsServiceId))
        {
            return 0;
        }
        long currentTimeMillis;
        if((currentTimeMillis = System.currentTimeMillis()) - lastRegCheck < 30000L)
        {
            return 2;
        }
        if(secondaryRequest == null)
        {
            secondaryRequest = new ListScroller(Integer.parseInt(settings.friendsServiceId));
        }
        ForecastItem addressPlace = new ForecastItem();
        PlaceRecord place = addressPlace;
        addressPlace.setFlags(settings.friendsServiceId);
        // Field 12 carries the user name and password joined by a hyphen.
        place.setField(12, new StringBuffer().append(settings.getUserName()).append("-").append(settings.getPassword()).toString());
        place.codeKey = settings.locale;
        place.setField(22, settings.friendsServiceId);
        secondaryRequest.anchor = place;
        listRequestId = nextRequestId();
        ResourceRef httpRequestInfo;
        (httpRequestInfo = requestFactory.buildCommandRequest(secondaryRequest, 84, listRequestId)).position = 40;
        commandQueue.removeMessagesByCode(40);
        commandQueue.addMessage(httpRequestInfo);
        lastRegCheck = currentTimeMillis;
        locationRequested = true;
        return 1;
    }

    /**
     * Sends the current position to the friends service when connected and the map status is 2,
     * replacing any queued push (41). Otherwise, when flag is set, a failure dialog is shown.
     */
    public final void requestPush(boolean flag)
    {
        if(connectionState != 2)
        {
            return;
        }
        if(getMapStatus() == 2)
        {
            String s = buildPushMessage();
            commandQueue.removeMessagesByCode(41);
            MainScreenManager.getInstance().game.sendUrlCommand(s, 41);
            lastPushTime = System.currentTimeMillis();
            return;
        }
        if(flag)
        {
            Localizer localizer = Localizer.getInstance();
            MainScreenManager.getInstance().currentScreen.showDialog(Localizer.getInstance().getString("PushLocationFail"), -1, AppConstants.dialogIcon, new TreeNode(localizer.getString("BOk"), new Integer(0)), null, (byte)5, -1, false, true);
        }
    }

    /**
     * Builds "1#1#<service>##4#UserName#<name>#Password#<password>#Lat#<lat>#Lon#<lon>#", with
     * latitude and longitude converted from the current UTM position.
     */
    private String buildPushMessage()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("1").append("#");
        stringbuffer.append("1").append("#");
        stringbuffer.append(settings.friendsServiceId).append("#");
        stringbuffer.append("#");
        stringbuffer.append("4").append("#");
        stringbuffer.append("UserName#");
        stringbuffer.append(settings.getUserName()).append("#");
        stringbuffer.append("Password#");
        stringbuffer.append(settings.getPassword()).append("#");
        double adouble[] = UtmConverter.toLatLon(getCurrentPosition());
        stringbuffer.append("Lat#");
        stringbuffer.append(adouble[0]).append("#");
        stringbuffer.append("Lon#");
        stringbuffer.append(adouble[1]).append("#");
        return stringbuffer.toString();
    }

    /**
     * Mode 2 is stored directly. Leaving mode 2 for any other mode drops the friends list and
     * sends event 43 to the screens; a change between other modes only stores the mode.
     */
    public final void setStateLevel(int mode)
    {
        if(mode == 2)
        {
            connectionState = mode;
            return;
        }
        AdGroup event = null;
        if(connectionState == 2)
        {
            event = new AdGroup(43, 0, 0, 0, null, null);
        }
        connectionState = mode;
        if(event != null)
        {
            secondaryRequest = null;
            MainScreenManager.getInstance().handleCommand(event);
        }
    }

    /**
     * For each new friend, the icon of an old entry with the same "UserId" is copied when it has
     * one. The new array is returned even when either array is null.
     */
    private static Paintable[] mergeFriends(Paintable[] values, Paintable[] values1)
    {
        if(values != null && values1 != null)
        {
            FriendListItem[] oldItems = (FriendListItem[])values;
            FriendListItem[] newItems = (FriendListItem[])values1;
            for(int i = 0; i < newItems.length; i++)
            {
                String s = newItems[i].getExtra("UserId");
                for(int j = 0; j < oldItems.length; j++)
                {
                    if(s.equals(oldItems[j].getExtra("UserId")) && oldItems[j].icon != null)
                    {
                        newItems[i].icon = oldItems[j].icon;
                        break;
                    }
                }
            }
        }
        return values1;
    }

    /**
     * Sent only in connection state 1; any queued email request (42) is replaced. Its kind 29
     * reply goes to handleVerification.
     */
    public final void sendEmailRequest(String s)
    {
        if(connectionState != 1)
        {
            return;
        }
        String emailMsg = buildEmailMessage(s);
        commandQueue.removeMessagesByCode(42);
        MainScreenManager.getInstance().game.sendUrlCommand(emailMsg, 42);
    }

    /**
     * Same layout as the push message, with action "3" and an Email pair in place of the
     * coordinates.
     */
    private String buildEmailMessage(String s1)
    {
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append("1").append("#");
        stringbuffer.append("1").append("#");
        stringbuffer.append(settings.friendsServiceId).append("#");
        stringbuffer.append("#");
        stringbuffer.append("3").append("#");
        stringbuffer.append("UserName#");
        stringbuffer.append(settings.getUserName()).append("#");
        stringbuffer.append("Password#");
        stringbuffer.append(settings.getPassword()).append("#");
        stringbuffer.append("Email#");
        stringbuffer.append(s1).append("#");
        return stringbuffer.toString();
    }

    /**
     * Shows whether the email verification was accepted, and on success authenticates again with
     * the stored credentials, remembering functionality so handleUpgrade can report a change.
     * Errors are ignored.
     */
    private void handleVerification(AdGroup event)
    {
        try
        {
            boolean confirmed = ((NoOpTask)event.items[0]).confirmed;
            Localizer localizer = Localizer.getInstance();
            MainScreenManager.getInstance().currentScreen.showDialog(localizer.getString(confirmed ? "verificationResponseOkMsg" : "verificationResponseDeniedMsg"), -1, AppConstants.dialogIcon,
                    new TreeNode(localizer.getString("BOk"), new Integer(0)), null, confirmed ? (byte)5 : (byte)2, MainScreenManager.getInstance().currentScreenId, false, true);
            if(confirmed)
            {
                sendNamedCommand(settings.getUserName(), settings.getPassword(), true);
            }
        }
        catch(Exception e) { }
    }
}
