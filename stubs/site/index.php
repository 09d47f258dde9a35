<?xml version="1.0" encoding="UTF-8"?>
<update>
	<code>2</code>
	<name>2.0</name>
	<url>http://127.0.0.1:8080/MineLorTech.apk</url>
	<softname>MineLorTech.apk</softname>
</update>
