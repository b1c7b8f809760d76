/*
 * Lazily created singleton that hands out LazyImage entries keyed by name, and finds images in
 * bundled resources first and in AppStorage second. It also requests brand images and provider
 * logos through the game's sendText. Downloaded bytes come back through storeImage, which saves
 * them under a name and dispatches an event of kind 28 carrying the storage key.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static ImageCache instance = null;
    private Hashtable cache;

    private ImageCache() {
        cache = new Hashtable();
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Entries for source 1 are built fresh on every call and never cached. Other sources are
     * stored, so later calls with the same keyword return that cached object whatever source they
     * pass.
     */
    public final LazyImage getOrCreateEntry(byte source, String keyword) {
        LazyImage lazyImage = (LazyImage) cache.get(keyword);
        if (lazyImage == null) {
            lazyImage = new LazyImage(source, keyword);
            if (source != 1) {
                cache.put(keyword, lazyImage);
            }
        }
        return lazyImage;
    }

    /**
     * Never returns null: a missing resource becomes a 1x1 blank image.
     */
    public static Image loadImage(String name) {
        Image icon = GeoRenderUtils.loadImage(name);
        if (icon == null) {
            icon = createBlankImage(1, 1);
        }
        return icon;
    }

    public static Image createBlankImage(int width, int height) {
        Image image = Image.createImage(width, height);
        return image;
    }

    public final Image findImage(String name) {
        if (name == null)
            return null;
        Image result;
        result = loadFromCache(name);
        if (result != null) { // Found in cache
            return result;
        }
        result = loadFromStorage(name);
        if (result != null) { // Found in store

            return result;
        }
        return null;
    }

    /**
     * A null name in the returned TreeNode marks "not found", and the node then holds a 1x1 blank
     * image; loadBrandImages relies on that null.
     */
    public final TreeNode loadImageResult(String name) {
        Image result = findImage(name);
        if (result != null) {
            return new TreeNode(name, new LazyImage(result));
        } else {
            return new TreeNode(null, new LazyImage(createBlankImage(1, 1)));
        }
    }

    private static Image loadFromCache(String name) {
        Image icon = GeoRenderUtils.loadImage(name);
        return icon;
    }

    private static Image loadFromStorage(String name) {
        return AppStorage.getInstance().loadPageImage(name);
    }

    /**
     * Nothing is downloaded when Brand_portrait.png is already available or brandUrl is empty.
     * Otherwise both orientations are requested and each cell label is replaced by its full logo
     * URL.
     */
    public final void loadBrandImages() {
        PageSet set = MainScreenManager.getInstance().game.settings;
        String file = "Brand_portrait.png";

        if (loadImageResult(file).name != null)
            return;

        String domain = set.brandUrl;
        if (domain == null || domain.length() == 0)
            return;

        downloadBrandImage(domain, "Brand_portrait.png");
        downloadBrandImage(domain, "Brand_landscape.png");
        
        for (int i = 0; i < set.cells.length; i++) {
            set.cells[i].label = fetchProviderLogo(set.cells[i].label);
        }
    }

    public final void downloadBrandImage(String domain, String name) {
        if (UnitFormatter.isEmpty(domain)) {
            return;
        }
        
        if (!domain.endsWith("/")) {
            domain = domain + "/";
        }
        // Example: domain "brand" becomes "brand/" + locale + "/Brand_portrait.png".
        String url = domain + AppConfig.getLocale() + "/" + name;
        requestDownload(url);
    }

    private String fetchProviderLogo(String domain) {
        if (UnitFormatter.isEmpty(domain)) {
            return domain;
        }
        // Example: "prov" becomes "prov/providersLogos_" + server host + "/logo.png". A label
        // already ending in "logo.png" is requested unchanged.
        if (!domain.endsWith("/") && !domain.endsWith("logo.png")) {
            domain = domain + "/";
        }
        if (!domain.endsWith("logo.png")) {
            domain = domain + "providersLogos_" + AppConfig.getServerHost() + "/" + "logo.png";
        }
        requestDownload(domain);
        return domain;
    }
    
    public static void requestDownload(String url) {
        MainScreenManager.getInstance().game.sendText(url);
    }
    
    /**
     * Names equal to form field 14 or 15 are saved as the sponsorship portrait or landscape file,
     * and a successful save triggers onProfileChanged. Names ending in a brand file name are
     * shortened to it; other names are stored as pages with an empty storage key.
     */
    public static void storeImage(String name, byte[] data) {
        AdGroup[] events;
        String storageKey = "";
        try {
            MapController game = MainScreenManager.getInstance().game;


            boolean fileSaved = false;
            if (name.equals(game.getFormData(true, false).getField(14))) {
                storageKey = name;
                fileSaved = AppStorage.getInstance().addSponsorImage("sponsorship_portrait.png", data);
                if (fileSaved) {
                    game.onProfileChanged();
                }
            } else if (name.equals(game.getFormData(true, false).getField(15))) {
                storageKey = name;
                fileSaved = AppStorage.getInstance().addSponsorImage("sponsorship_landscape.png", data);
                if (fileSaved) {
                    game.onProfileChanged();
                }
            } else {
                if (name.endsWith("Brand_portrait.png")) {
                    storageKey = name = "Brand_portrait.png";
                } else if (name.endsWith("Brand_landscape.png")) {
                    storageKey = name = "Brand_landscape.png";
                }

                AppStorage.getInstance().addPage(name, data);
            }
           
            events = new AdGroup[] {
                    new AdGroup(28, new StringRecord[]{
                                new StringRecord(storageKey, 0)}, null)
                };
            // Any Throwable is swallowed, so a failure before this line means no event is
            // dispatched.
            MainScreenManager.getInstance().game.dispatchEvents(events, -1);
        } catch (Throwable e) {
        }
    }
}
