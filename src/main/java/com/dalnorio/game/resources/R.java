package com.dalnorio.game.resources;

// com.dalnorio.game.resources.R

public final class R {
    private R() {}
    // com.dalnorio.game.resources.R.xml
    public static final class xml {
        public static final int network_security_config = 0x7F140001;
        private xml() {}
    }
}
