-- Prosody configuration for the stand-in campus server's XMPP doorbell (loopback only).
-- Environment: IMU_XMPP_PORT (c2s port, default 5222), IMU_XMPP_DIR (data dir, default /tmp/imu-xmpp-5222),
-- IMU_XMPP_HOST (virtual host, default "smack": the service name the app connects to). Started by stubs/xmpp/start.sh.
local dir = os.getenv("IMU_XMPP_DIR") or "/tmp/imu-xmpp-5222"
local host = os.getenv("IMU_XMPP_HOST") or "smack"

run_as_root = true
data_path = dir
pidfile = dir .. "/prosody.pid"
admins = { }
plugin_paths = { }

modules_enabled = {
	"roster"; "saslauth"; "legacyauth"; "disco"; "ping"; "register"; "posix";
	"admin_shell";
}
modules_disabled = { "s2s"; "offline"; }
-- admin_shell: `prosodyctl shell` works against the running server too

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("IMU_XMPP_PORT") or "5222") }
s2s_ports = { }
http_ports = { }
https_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_plain"
storage = "internal"
certificates = dir

log = {
	{ levels = { min = "info" }; to = "file"; filename = dir .. "/prosody.log" };
}

VirtualHost (host)
