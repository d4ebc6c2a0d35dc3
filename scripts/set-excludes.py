#!/usr/bin/env python3
"""Rewrites the compiler exclude list in pom.xml: every file named on stdin (paths under src/main/java)."""
import re, sys
names = sorted(l.strip() for l in sys.stdin if l.strip())
pom = open("pom.xml").read()
body = "".join(f"            <exclude>{n}</exclude>\n" for n in names)
pom = re.sub(r"(<!-- first-commit sources that do not compile yet \(see README\) -->\n)(.*?)(          </excludes>)",
             lambda m: m.group(1) + body + m.group(3), pom, flags=re.S)
open("pom.xml", "w").write(pom)
