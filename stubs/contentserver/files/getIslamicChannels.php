[
  {
    "title": "Ahlulbayt TV",
    "img": "{base}/images/channel.png",
    "link": "{base}/streams/ahlulbayt-tv.html"
  },
  {
    "title": "Imam Hussein TV",
    "img": "{base}/images/channel.png",
    "link": "{base}/streams/imam-hussein-tv.html"
  }
]
