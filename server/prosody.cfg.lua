-- Debian's prosody, configured as the XMPP server of the CRTC plug-in on this machine:
-- the domain gmail.com on 127.0.0.1:5222, plain log-in without TLS (as Smack 3.2.1 uses it),
-- alice and bob in one shared group so that each is in the other's roster, and a SOCKS5
-- proxy for the file transfer. server/start starts it, with its data in $CRTC_RUN/prosody.
data_path = ENV_CRTC_RUN .. "/prosody"
pidfile = ENV_CRTC_RUN .. "/prosody/prosody.pid"
log = { info = ENV_CRTC_RUN .. "/prosody/prosody.log" }
certificates = ENV_CRTC_RUN .. "/prosody"

-- server/start may run as root (as CI does); prosody then stays root and reads this checkout
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
proxy65_ports = { 5000 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

modules_enabled = { "roster", "saslauth", "disco", "presence", "groups" }
modules_disabled = { "s2s" }
groups_file = "groups.txt"

VirtualHost "gmail.com"

Component "proxy.gmail.com" "proxy65"
	proxy65_address = "127.0.0.1"
